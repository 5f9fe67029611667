// Stand-in for ME's tilt stage control: only its exception.
package TiltControl;

public class TiltStageControl {

    public static class TiltStageOutOfBoundsException extends Exception {

        public TiltStageOutOfBoundsException(String message) {
            super(message);
        }
    }
}
