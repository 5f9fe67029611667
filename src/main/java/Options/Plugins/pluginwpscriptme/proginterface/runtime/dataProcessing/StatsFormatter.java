/*
 * Renders four summary statistics (minimum, maximum, average and standard deviation) as plain
 * text, CSV, JSON or XML, with one enum constant per format. Each constant's format method calls
 * init to put a fresh StringBuilder in the shared builder field. It then chains the append,
 * newline, comma and indent helpers, each of which returns the same constant, and ends with end,
 * which returns the built string. The helpers depend on init having run first.
 */
package Options.Plugins.pluginwpscriptme.proginterface.runtime.dataProcessing;

public enum StatsFormatter {
    TXT {
        public String format(float min, float max, float ave, float stddev) {
            // Yields one key=value line per statistic, such as min=1.0 up to stddev=2.5, with no
            // newline after the last line.
            return  init()
                    .append("min=") .append(min)    .newline()
                    .append("max=") .append(max)    .newline()
                    .append("ave=") .append(ave)    .newline()
                    .append("stddev=").append(stddev).end();
        }
    },
    CSV {
        public String format(float min, float max, float ave, float stddev) {
            return init()
                    .append("min,max,ave,stddev") .newline()
                    .append(min)                  .comma()
                    .append(max)                  .comma()
                    .append(ave)                  .comma()
                    .append(stddev)               .end();
        }
    },
    JSON {
        public String format(float min, float max, float ave, float stddev) {
            return init()
                    .append("{\"stat\":{")
                    .append("\"min\":")     .appendFloatJson(min)       .comma()
                    .append("\"max\":")     .appendFloatJson(max)       .comma()
                    .append("\"ave\":")     .appendFloatJson(ave)       .comma()
                    .append("\"stddev\":")  .appendFloatJson(stddev)
                    .append("}}")           .end();
        }
    },
    XML {
        public String format(float min, float max, float ave, float stddev) {
            return init()
                    .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") .newline()
                    .append("<stats>")                                              .newline()
                    .indent().append("<min>")   .append(min)    .append("</min>")   .newline()
                    .indent().append("<max>")   .append(max)    .append("</max>")   .newline()
                    .indent().append("<ave>")   .append(ave)    .append("</ave>")   .newline()
                    .indent().append("<stddev>").append(stddev) .append("</stddev>").newline()
                    .append("</stats>")                                             .end();
        }
    };


    /**
     * Replaced by every init call, and null until the first one, so calling append before init
     * throws NullPointerException.
     */
    StringBuilder builder;
    abstract public String format(float min, float max, float ave, float stddev);

    StatsFormatter init() {
        builder = new StringBuilder();
        return this;
    }

    /**
     * A float argument is boxed to Float, so it appears in Float.toString form, for example 1.5f
     * becomes 1.5.
     */
    StatsFormatter append(Object obj) {
        builder.append(obj.toString());
        return this;
    }

    // NaN is not a valid JSON number, so it is written as a string
    StatsFormatter appendFloatJson(float val) {
        if (Float.isNaN(val)) {
            builder.append("\"NaN\"");
        } else {
            builder.append(Float.toString(val));
        }
        return this;
    }

    /**
     * Uses the platform separator, so the output has \n on some systems and \r\n on others.
     */
    final String newline = System.getProperty("line.separator");
    StatsFormatter newline() {
        return append(newline);
    }

    StatsFormatter comma() {
        return append(",");
    }
    StatsFormatter indent() { return append("  "); }
    /**
     * Writes two spaces per level, so n=3 gives six spaces and n<=0 writes nothing.
     */
    StatsFormatter indent(int n) {
        for(int i=0;i<n;i++) indent();
        return this;
    }

    String end() {
        return builder.toString();
    }

    public static StatsFormatter fromString(String idStr)
    {
        // The match is exact and case-sensitive: "JSON" works, while "json" throws
        // IllegalArgumentException and null throws NullPointerException.
        return StatsFormatter.valueOf(idStr);
    }
}
