// Stand-in for ME's result window: the measured heights as text, and their statistics.
package SubFrames;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ResultSubFrame extends JInternalFrame {

    public boolean CLOSING;
    public volatile boolean saved;
    public volatile float[] data;
    final JTextArea text = new JTextArea();

    public ResultSubFrame() {
        super("Result", true, true);
        add(new JScrollPane(text));
        setSize(200, 300);
    }

    public void setData(float[] data) {
        this.data = data;
        saved = false;
        StringBuilder lines = new StringBuilder();
        for (float value : data) {
            lines.append(value).append('\n');
        }
        text.setText(lines.toString());
    }

    // {min, max, mean, sample standard deviation}, NaN where a figure is undefined
    public float[] getStatisticData() {
        float min = Float.NaN, max = Float.NaN;
        double sum = 0, squares = 0;
        for (float value : data) {
            min = Float.isNaN(min) ? value : Math.min(min, value);
            max = Float.isNaN(max) ? value : Math.max(max, value);
            sum += value;
        }
        double mean = sum / data.length;
        for (float value : data) {
            squares += (value - mean) * (value - mean);
        }
        return new float[] { min, max, (float) mean, data.length < 2 ? Float.NaN : (float) Math.sqrt(squares / (data.length - 1)) };
    }
}
