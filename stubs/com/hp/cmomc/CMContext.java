/*
 * STAND-IN: part of a small replacement for the cluster object manager client, which cannot be
 * had. See README.md, "The stand-in". */
package com.hp.cmomc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in: runs the object manager's statements on the connected node's file, as the project
 * sends them:
 * <pre>
 *   select * | [Class.]attr [as alias], ... from C1[, C2, C3] [where a = b [and ...]]
 *   insert Class (attr, ...) values (literal, ...)
 *   delete Class
 * </pre>
 * Literals are double-quoted strings with backslash escapes, integers, true and false. Each line
 * of a node file is one object, written as an insert statement; lines starting with # are kept
 * as they are. Every statement reads the file, and an insert or a delete writes it back.
 */
public class CMContext {
    private static final Object LOCK = new Object();

    public CMInstanceTable execSQL(CMConnection conn, String sql)
        throws CMProviderException, IOException {
        synchronized (LOCK) {
            File file = conn.nodeFile();
            List<String> comments = new ArrayList<String>();
            List<CMInstance> objects = new ArrayList<CMInstance>();
            for (String line : Files.readAllLines(file.toPath())) {
                if (line.startsWith("#")) {
                    comments.add(line);
                } else if (line.trim().length() > 0) {
                    objects.add(new Statement(line).parseInsert());
                }
            }
            Statement statement = new Statement(sql);
            String verb = statement.word();
            CMInstanceTable result = new CMInstanceTable();
            if (verb.equalsIgnoreCase("select")) {
                result = statement.select(objects);
            } else if (verb.equalsIgnoreCase("insert")) {
                insert(objects, statement.parseInsert());
            } else if (verb.equalsIgnoreCase("delete")) {
                String className = statement.word();
                statement.end();
                objects.removeIf(o -> o.className.equals(className));
            } else {
                throw statement.refused();
            }
            if (!verb.equalsIgnoreCase("select")) {
                List<String> lines = new ArrayList<String>(comments);
                for (CMInstance object : objects) {
                    lines.add(format(object));
                }
                Files.write(file.toPath(), lines);
            }
            return result;
        }
    }

    private static void insert(List<CMInstance> objects, CMInstance object)
        throws CMProviderException {
        Object id = object.get("id");
        for (CMInstance other : objects) {
            if (id != null && other.className.equals(object.className) && id.equals(other.get("id"))) {
                throw new CMProviderException("Object \"" + id + "\" already exists in class "
                    + object.className);
            }
        }
        objects.add(object);
    }

    private static String format(CMInstance object) {
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, Object> entry : object.values.entrySet()) {
            String separator = names.length() == 0 ? "" : ", ";
            names.append(separator).append(entry.getKey());
            Object value = entry.getValue();
            values.append(separator);
            if (value instanceof String) {
                values.append('"').append(((String) value).replace("\\", "\\\\").replace("\"", "\\\""))
                    .append('"');
            } else {
                values.append(value);
            }
        }
        return "insert " + object.className + " (" + names + ") values (" + values + ")";
    }

    /** One statement, read token by token. */
    private static class Statement {
        private final String text;
        private int pos;

        Statement(String text) {
            this.text = text;
        }

        CMProviderException refused() {
            return new CMProviderException("Cannot parse the statement: " + text);
        }

        private void skipBlanks() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        /** True, and the symbol is read, when it comes next. */
        boolean symbol(char c) {
            skipBlanks();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        void expect(char c) throws CMProviderException {
            if (!symbol(c)) {
                throw refused();
            }
        }

        /** A name, keyword or [Class.]attr. */
        String word() throws CMProviderException {
            skipBlanks();
            int start = pos;
            while (pos < text.length()
                && (Character.isLetterOrDigit(text.charAt(pos)) || "_.".indexOf(text.charAt(pos)) >= 0)) {
                pos++;
            }
            if (start == pos) {
                throw refused();
            }
            return text.substring(start, pos);
        }

        /** True, and the keyword is read, when it comes next. */
        boolean keyword(String keyword) {
            int start = pos;
            try {
                if (word().equalsIgnoreCase(keyword)) {
                    return true;
                }
            } catch (CMProviderException e) {
                // not a word: the keyword does not come next
            }
            pos = start;
            return false;
        }

        void end() throws CMProviderException {
            skipBlanks();
            if (pos < text.length()) {
                throw refused();
            }
        }

        boolean literalNext() {
            skipBlanks();
            return pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '-'
                || Character.isDigit(text.charAt(pos)) || keywordNext("true") || keywordNext("false"));
        }

        private boolean keywordNext(String keyword) {
            int start = pos;
            boolean next = keyword(keyword);
            pos = start;
            return next;
        }

        Object literal() throws CMProviderException {
            skipBlanks();
            if (symbol('"')) {
                StringBuilder value = new StringBuilder();
                while (pos < text.length() && text.charAt(pos) != '"') {
                    if (text.charAt(pos) == '\\' && pos + 1 < text.length()) {
                        pos++;
                    }
                    value.append(text.charAt(pos++));
                }
                expect('"');
                return value.toString();
            }
            if (keyword("true")) {
                return Boolean.TRUE;
            }
            if (keyword("false")) {
                return Boolean.FALSE;
            }
            int start = pos;
            symbol('-');
            word();
            try {
                return Integer.valueOf(text.substring(start, pos).replace(" ", ""));
            } catch (NumberFormatException e) {
                throw refused();
            }
        }

        /** The rest of an insert statement, from its class name on. */
        CMInstance parseInsert() throws CMProviderException {
            if (pos == 0 && !keyword("insert")) {
                throw refused();
            }
            CMInstance object = new CMInstance(word());
            List<String> names = new ArrayList<String>();
            expect('(');
            do {
                names.add(word());
            } while (symbol(','));
            expect(')');
            if (!keyword("values")) {
                throw refused();
            }
            expect('(');
            for (int i = 0; i < names.size(); i++) {
                if (i > 0) {
                    expect(',');
                }
                object.values.put(names.get(i), literal());
            }
            expect(')');
            end();
            return object;
        }

        /** The rest of a select statement, run on the node's objects. */
        CMInstanceTable select(List<CMInstance> objects) throws CMProviderException {
            List<String[]> columns = new ArrayList<String[]>(); // {attr, key}
            if (!symbol('*')) {
                do {
                    String attr = word();
                    String key = keyword("as") ? word() : attr.substring(attr.indexOf('.') + 1);
                    columns.add(new String[] {attr, key});
                } while (symbol(','));
            }
            if (!keyword("from")) {
                throw refused();
            }
            List<String> classes = new ArrayList<String>();
            do {
                classes.add(word());
            } while (symbol(','));
            List<Object[]> conditions = new ArrayList<Object[]>(); // {left, right}
            if (keyword("where")) {
                do {
                    Object left = operand();
                    expect('=');
                    conditions.add(new Object[] {left, operand()});
                } while (keyword("and"));
            }
            end();

            List<CMInstance[]> rows = new ArrayList<CMInstance[]>();
            rows.add(new CMInstance[0]);
            for (String className : classes) {
                List<CMInstance[]> joined = new ArrayList<CMInstance[]>();
                for (CMInstance[] row : rows) {
                    for (CMInstance object : objects) {
                        if (object.className.equals(className)) {
                            CMInstance[] longer = java.util.Arrays.copyOf(row, row.length + 1);
                            longer[row.length] = object;
                            joined.add(longer);
                        }
                    }
                }
                rows = joined;
            }

            CMInstanceTable table = new CMInstanceTable();
            for (CMInstance[] row : rows) {
                boolean match = true;
                for (Object[] condition : conditions) {
                    match &= Objects.equals(value(condition[0], row, classes),
                        value(condition[1], row, classes));
                }
                if (!match) {
                    continue;
                }
                CMInstance result = new CMInstance(null);
                if (columns.isEmpty()) {
                    for (CMInstance object : row) {
                        object.values.forEach(result.values::putIfAbsent);
                    }
                }
                for (String[] column : columns) {
                    result.values.put(column[1], value(new Attr(column[0]), row, classes));
                }
                table.rows.add(result);
            }
            return table;
        }

        private Object operand() throws CMProviderException {
            return literalNext() ? literal() : new Attr(word());
        }

        private Object value(Object operand, CMInstance[] row, List<String> classes)
            throws CMProviderException {
            if (!(operand instanceof Attr)) {
                return operand;
            }
            String name = ((Attr) operand).name;
            int dot = name.indexOf('.');
            if (dot >= 0) {
                int index = classes.indexOf(name.substring(0, dot));
                if (index < 0) {
                    throw refused();
                }
                return row[index].get(name.substring(dot + 1));
            }
            for (CMInstance object : row) {
                if (object.values.containsKey(name)) {
                    return object.get(name);
                }
            }
            return null;
        }
    }

    /** An attribute operand, told apart from a string literal. */
    private static class Attr {
        final String name;

        Attr(String name) {
            this.name = name;
        }
    }
}
