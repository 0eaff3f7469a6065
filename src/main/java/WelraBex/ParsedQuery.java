/*
 * Turns SQL text into a statement type, a table, selected columns, assignments and WHERE equality
 * tests. parse runs tokenize and then parseStatement. The parser walks the token list with a
 * single position, shared by identifier, value, accept and expect, and counts parameters as value
 * consumes them. A statement is accepted only when every token and every parameter has been used.
 */
package WelraBex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed SQL statement. Values come as literals or as '?' parameters, one for each, in order.
 * Understood: SELECT * or columns FROM table [WHERE column = value [AND ...]]; INSERT or UPSERT
 * INTO table (columns) VALUES (values); UPDATE table SET column = value, ... WHERE ...; DELETE
 * FROM table WHERE .... Identifiers with spaces stand in double quotes or brackets.
 */
public class ParsedQuery {
    /**
     * Group 1 is a single-quoted literal with '' standing for a quote, group 2 a double-quoted
     * name, group 3 a bracketed name, and group 4 a bare word or one punctuation sign. For
     * example, Name = 'O''Brien' gives Name, = and the literal O'Brien.
     */
    private static final Pattern TOKEN =
            Pattern.compile("\\s*(?:'((?:[^']|'')*)'|\"([^\"]*)\"|\\[([^\\]]*)\\]|([\\w.:-]+|[?(),=*;]))");

    private final String sql;
    private final Object[] parameters;
    private final List<String> tokens = new ArrayList<>();
    /**
     * Runs parallel to tokens and is true only for single-quoted literals, so a quoted string
     * never matches a keyword or '?'.
     */
    private final List<Boolean> literals = new ArrayList<>();
    /**
     * Index of the next unread token.
     */
    private int position;
    /**
     * Number of parameters consumed so far.
     */
    private int parameterIndex;

    private StatementType statementType;
    private String table;
    private final List<String> columns = new ArrayList<>();
    /**
     * Insertion order follows the statement; a repeated column keeps its first position but takes
     * the last value.
     */
    private final Map<String, Object> assignments = new LinkedHashMap<>();
    private final Map<String, Object> conditions = new LinkedHashMap<>();

    private ParsedQuery(String sql, Object[] parameters) {
        this.sql = sql;
        this.parameters = parameters;
    }

    public static ParsedQuery parse(String sql, Object... parameters) throws DriverException {
        ParsedQuery query = new ParsedQuery(sql, parameters);
        query.tokenize();
        query.parseStatement();
        return query;
    }

    public StatementType getStatementType() {
        return statementType;
    }

    public String getTable() {
        return table;
    }

    /**
     * The columns that a SELECT names; empty for *.
     */
    public List<String> getColumns() {
        return columns;
    }

    /**
     * The values that an INSERT, UPSERT or UPDATE gives, by column.
     */
    public Map<String, Object> getAssignments() {
        return assignments;
    }

    /**
     * The WHERE's column = value tests, by column.
     */
    public Map<String, Object> getConditions() {
        return conditions;
    }

    private void tokenize() throws DriverException {
        Matcher matcher = TOKEN.matcher(sql);
        int end = 0;
        // lookingAt anchors each match at the start of the region, so tokens must follow one
        // another with only whitespace between them.
        while (matcher.lookingAt()) {
            literals.add(matcher.group(1) != null);
            tokens.add(matcher.group(1) != null ? matcher.group(1).replace("''", "'")
                    : matcher.group(2) != null ? matcher.group(2)
                    : matcher.group(3) != null ? matcher.group(3) : matcher.group(4));
            end = matcher.end();
            matcher.region(end, sql.length());
        }
        // Any leftover text, such as an unclosed quote or a sign like >, stops the parse.
        if (!sql.substring(end).isBlank()) {
            throw new DriverException("Cannot read the SQL at: " + sql.substring(end).trim());
        }
    }

    private void parseStatement() throws DriverException {
        // identifier throws on an empty statement, so blank SQL fails here.
        String verb = identifier().toUpperCase();
        switch (verb) {
            case "SELECT":
                statementType = StatementType.SELECT;
                // With *, columns stays empty, which means all columns.
                if (!accept("*")) {
                    do {
                        columns.add(identifier());
                    } while (accept(","));
                }
                expect("FROM");
                table = identifier();
                if (accept("WHERE")) {
                    parseConditions();
                }
                break;
            case "INSERT":
            case "UPSERT":
                // The upper-cased verb names the StatementType constant.
                statementType = StatementType.valueOf(verb);
                expect("INTO");
                table = identifier();
                expect("(");
                List<String> names = new ArrayList<>();
                do {
                    names.add(identifier());
                } while (accept(","));
                expect(")");
                expect("VALUES");
                expect("(");
                // VALUES must give exactly one value per listed column: (A, B) VALUES (1) fails
                // when expect(",") finds ")".
                for (int i = 0; i < names.size(); i++) {
                    if (i > 0) {
                        expect(",");
                    }
                    assignments.put(names.get(i), value());
                }
                expect(")");
                break;
            case "UPDATE":
                statementType = StatementType.UPDATE;
                table = identifier();
                expect("SET");
                do {
                    String column = identifier();
                    expect("=");
                    assignments.put(column, value());
                } while (accept(","));
                // UPDATE and DELETE require a WHERE clause; only SELECT leaves it optional.
                expect("WHERE");
                parseConditions();
                break;
            case "DELETE":
                statementType = StatementType.DELETE;
                expect("FROM");
                table = identifier();
                expect("WHERE");
                parseConditions();
                break;
            default:
                throw new DriverException("Unsupported statement: " + sql);
        }
        // One trailing semicolon is allowed.
        accept(";");
        if (position < tokens.size()) {
            throw new DriverException("Unexpected '" + tokens.get(position) + "' in: " + sql);
        }
        // Too few parameters throw earlier, in value; this catches extra ones, such as three given
        // for two '?'.
        if (parameterIndex != parameters.length) {
            throw new DriverException("The query takes " + parameterIndex + " parameters, but "
                    + parameters.length + " were given: " + sql);
        }
    }

    /**
     * Only equality tests joined by AND are read; an OR ends the loop and is then rejected as an
     * unexpected token.
     */
    private void parseConditions() throws DriverException {
        do {
            String column = identifier();
            expect("=");
            conditions.put(column, value());
        } while (accept("AND"));
    }

    private String identifier() throws DriverException {
        if (position >= tokens.size()) {
            throw new DriverException("Unexpected end of: " + sql);
        }
        return tokens.get(position++);
    }

    private Object value() throws DriverException {
        // The literal flag is read before identifier advances the position; a quoted '?' stays the
        // string "?".
        boolean literal = position < tokens.size() && literals.get(position);
        String token = identifier();
        if (literal || !token.equals("?")) {
            // Unquoted values come back as strings too, so 5 becomes "5".
            return token;
        }
        if (parameterIndex >= parameters.length) {
            throw new DriverException("Too few parameters for: " + sql);
        }
        return parameters[parameterIndex++];
    }

    private boolean accept(String word) {
        // Keywords match case-insensitively and never match a literal, so 'FROM' in quotes is
        // data.
        if (position < tokens.size() && !literals.get(position) && tokens.get(position).equalsIgnoreCase(word)) {
            position++;
            return true;
        }
        return false;
    }

    private void expect(String word) throws DriverException {
        if (!accept(word)) {
            // Names the token found, or "the end" when the input ran out.
            String found = position < tokens.size() ? "'" + tokens.get(position) + "'" : "the end";
            throw new DriverException("Expected " + word + " but found " + found + " in: " + sql);
        }
    }
}
