// Stand-in for ME's Z stage control: only its exception.
package StageControl;

public class ZStageControl {

    public static class ZStageOutOfBoundsException extends Exception {

        public ZStageOutOfBoundsException(String message) {
            super(message);
        }
    }
}
