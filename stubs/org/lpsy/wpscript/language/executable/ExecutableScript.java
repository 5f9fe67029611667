// Stand-in for WPScript's interpreter: statements are "name = expression" or "expression"; an
// expression is a number, a "string", true, false, a variable or a call f(expression, ...) of a
// public static method of a runtime module (see Settings).
package org.lpsy.wpscript.language.executable;

import org.lpsy.wpscript.language.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ExecutableScript {

    interface Expression {
        Object evaluate() throws Exception;
    }

    record Token(char kind, String text, int line, int start, int end) { }

    // comment | number | string | name | separator | symbol
    static final Pattern TOKEN = Pattern.compile(
            "[ \\t\\r]*(?:(/\\*[\\s\\S]*?\\*/|//[^\\n]*)|(\\d+(?:\\.\\d*)?)|\"((?:[^\"\\\\]|\\\\.)*)\"|([A-Za-z_]\\w*)|([;\\n])|([=(),]))");

    final String prog;
    final boolean DEBUG;
    final Map<String, Object> variables = new HashMap<>();
    final List<Expression> statements = new ArrayList<>();
    final List<String> sources = new ArrayList<>();
    final List<Token> tokens = new ArrayList<>();
    int position;

    public ExecutableScript(String prog, boolean DEBUG) throws Exception {
        this.prog = prog;
        this.DEBUG = DEBUG;
        tokenize();
        while (peek().kind != 'e') {
            if (peek().kind == ';') {
                position++;
                continue;
            }
            int start = peek().start;
            statements.add(statement());
            sources.add(prog.substring(start, tokens.get(position - 1).end).trim());
            if (peek().kind != ';' && peek().kind != 'e') {
                throw syntaxError(peek());
            }
        }
    }

    void tokenize() throws Exception {
        Matcher m = TOKEN.matcher(prog);
        int index = 0, line = 1;
        while (index < prog.length()) {
            if (!m.region(index, prog.length()).lookingAt()) {
                if (prog.substring(index).isBlank()) {
                    break;
                }
                throw new Exception("Syntax error at line " + line + ": unexpected \"" + prog.substring(index).trim().charAt(0) + "\"");
            }
            char kind = m.group(2) != null ? 'n' : m.group(3) != null ? 's' : m.group(4) != null ? 'i'
                    : m.group(5) != null ? ';' : m.group(6) != null ? m.group(6).charAt(0) : 'c';
            String text = kind != 's' ? m.group().trim() : Pattern.compile("\\\\(.)").matcher(m.group(3))
                    .replaceAll(escape -> escape.group(1).equals("n") ? "\n" : Matcher.quoteReplacement(escape.group(1)));
            if (kind != 'c') {
                tokens.add(new Token(kind, text, line, m.start(), m.end()));
            }
            line += m.group().chars().filter(c -> c == '\n').count();
            index = m.end();
        }
        tokens.add(new Token('e', "end of program", line, prog.length(), prog.length()));
    }

    Token peek() {
        return tokens.get(position);
    }

    Token next() {
        return tokens.get(position++);
    }

    Exception syntaxError(Token token) {
        return new Exception("Syntax error at line " + token.line + ": unexpected \"" + token.text + "\"");
    }

    Expression statement() throws Exception {
        if (peek().kind == 'i' && tokens.get(position + 1).kind == '=') {
            String name = next().text;
            position++;
            Expression value = expression();
            return () -> {
                Object result = value.evaluate();
                variables.put(name, result);
                return result;
            };
        }
        return expression();
    }

    Expression expression() throws Exception {
        Token token = next();
        if (token.kind == 'n') {
            Double number = Double.valueOf(token.text);
            return () -> number;
        } else if (token.kind == 's') {
            return () -> token.text;
        } else if (token.kind != 'i') {
            throw syntaxError(token);
        } else if (token.text.equals("true") || token.text.equals("false")) {
            Boolean bool = Boolean.valueOf(token.text);
            return () -> bool;
        } else if (peek().kind != '(') {
            return () -> {
                if (!variables.containsKey(token.text)) {
                    throw new Exception("Unknown variable " + token.text);
                }
                return variables.get(token.text);
            };
        }
        position++;
        List<Expression> arguments = new ArrayList<>();
        while (peek().kind != ')') {
            if (!arguments.isEmpty() && next().kind != ',') {
                throw syntaxError(tokens.get(position - 1));
            }
            arguments.add(expression());
        }
        position++;
        return () -> call(token.text, arguments);
    }

    Object call(String name, List<Expression> arguments) throws Exception {
        Object[] values = new Object[arguments.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = arguments.get(i).evaluate();
        }
        for (Class<?> module : Settings.modules) {
            for (Method method : module.getMethods()) {
                if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == values.length) {
                    try {
                        return method.invoke(null, values);
                    } catch (IllegalArgumentException rejected) {
                        // the next one may take them
                    } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof Error error) {
                            throw error;
                        } else if (!(e.getCause() instanceof NoSuchMethodException)) {
                            throw (Exception) e.getCause();
                        }
                    }
                }
            }
        }
        throw new Exception("no function " + name + "(" + Arrays.stream(values)
                .map(v -> v == null ? "null" : v.getClass().getSimpleName()).collect(Collectors.joining(", ")) + ")");
    }

    public Object execute() throws Exception {
        Object value = null;
        for (int i = 0; i < statements.size(); i++) {
            value = statements.get(i).evaluate();
            if (DEBUG) {
                System.out.println(sources.get(i) + "  ->  " + value);
            }
        }
        return value;
    }

    @Override
    public String toString() {
        return prog;
    }
}
