/*
 * Holds a text and a cursor, pos, which every parse method advances as it consumes characters;
 * peek skips whitespace before each look. Three entry points share the cursor. parse reads a whole
 * equation into an Expression tree, descending from sums through products, powers and unary signs
 * to atoms. parseConjunction reads a smaller grammar of x, numbers and '&'-joined arithmetic into
 * CarParser nodes. parseValue reads JSON into maps, lists, strings, doubles, booleans and null.
 * Each call starts where the previous one stopped, so reusing an instance continues from that
 * position rather than from the start.
 */
package com.zalrelia.core;

import common.CarParser;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import ranges.MathUtils;
import text.Strings;

/** Hand-rolled recursive-descent parser for arithmetic expressions over x and for JSON values. */
public final class ExprParser {
    public final String text;
    /**
     * Shared cursor into text; it is public, so a caller can set it to start parsing mid-string.
     */
    public int pos = 0;

    public ExprParser(String s, int kind) {
        switch (kind) {
            case 1:
                this.text = s;
                return;
            default:
                this.text = s;
                return;
        }
    }

    /** A parser for an XDF equation in X (the grammar of {@link #parse()}). */
    public ExprParser(String s) {
        this(s, 2);
    }

    /**
     * Parses the whole text as an XDF equation: numbers, X, named variables, NAME(args, ...)
     * functions, unary signs, ^ * / + - and parentheses. Anything malformed, or text left over,
     * throws IllegalArgumentException.
     */
    public ValueFunction parse() {
        // Any text left after the tree is an error: "2 3" parses 2, then peek finds '3' and the
        // call throws. A NumberFormatException from an atom is rethrown as "Bad number".
        try {
            Expression tree = parseFormulaSum();
            if (peek() != null) {
                throw new IllegalArgumentException("Unexpected '" + text.charAt(pos) + "' in '" + text + "'");
            }
            return tree;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad number in '" + text + "'");
        }
    }

    /**
     * Left-associative: "8-3-2" builds ((8-3)-2), because each new operator wraps the tree built
     * so far.
     */
    private Expression parseFormulaSum() {
        Expression left = parseFormulaProduct();
        for (;;) {
            Character c = peek();
            if (c == null || c != '+' && c != '-') return left;
            pos++;
            left = new BinaryExpression(c, (left), (parseFormulaProduct()));
        }
    }

    private Expression parseFormulaProduct() {
        Expression left = parseFormulaPower();
        for (;;) {
            Character c = peek();
            if (c == null || c != '*' && c != '/') return left;
            pos++;
            left = new BinaryExpression(c, (left), (parseFormulaPower()));
        }
    }

    /**
     * Right-associative by recursion: "2^3^2" becomes 2^(3^2). The base comes from the unary
     * level, so "-2^2" applies ^ to the negated 2.
     */
    private Expression parseFormulaPower() {
        Expression base = parseFormulaUnary();
        Character c = peek();
        if (c != null && c == '^') {
            pos++;
            return new BinaryExpression('^', (base), (parseFormulaPower()));
        }
        return base;
    }

    /**
     * Signs stack: "--X" nests two ExprTerm wrappers around X, while a '+' is simply consumed.
     */
    private Expression parseFormulaUnary() {
        Character c = peek();
        if (c != null && c == '-') { pos++; return new ExprTerm(parseFormulaUnary()); }
        if (c != null && c == '+') { pos++; return parseFormulaUnary(); }
        return parseFormulaAtom();
    }

    private Expression parseFormulaAtom() {
        Character c = peek();
        if (c == null) throw new IllegalArgumentException("Unexpected end of '" + text + "'");
        char ch = c;
        if (ch == '(') {
            pos++;
            Expression inner = parseFormulaSum();
            expect(')');
            return inner;
        }
        if (Character.isDigit(ch) || ch == '.') {
            int start = pos;
            // Digits, dots and e/E are taken, and '+' or '-' only directly after e/E. So
            // "1.5e-3*X" stops at '*' and "2-1" stops at '-'. A malformed run like "1..2" fails in
            // Double.parseDouble.
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'
                    || text.charAt(pos) == 'e' || text.charAt(pos) == 'E' || (text.charAt(pos) == '-' || text.charAt(pos) == '+') && (text.charAt(pos - 1) == 'e' || text.charAt(pos - 1) == 'E'))) pos++;
            return new NumberExpression(Double.parseDouble(text.substring(start, pos)));
        }
        if (Character.isLetter(ch) || ch == '_') {
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) pos++;
            String name = text.substring(start, pos);
            Character next = peek();
            // peek skips whitespace, so "max (X, 2)" is still a function call.
            if (next != null && next == '(') {
                pos++;
                ArrayList<ValueFunction> args = new ArrayList<>();
                Character close = peek();
                // An immediate ')' gives an empty argument list, as in "PI()".
                if (close == null || close != ')') {
                    for (;;) {
                        args.add(parseFormulaSum());
                        Character sep = peek();
                        if (sep == null || sep != ',') break;
                        pos++;
                    }
                }
                expect(')');
                // Function names are upper-cased with Locale.ROOT, so "sin" and "SIN" match the
                // same name regardless of the default locale.
                return new MathFunction(name.toUpperCase(java.util.Locale.ROOT), args);
            }
            // Only x is normalised to "X"; other variable names keep their case.
            return new ExprTerm(name.equalsIgnoreCase("X") ? "X" : name);
        }
        throw new IllegalArgumentException("Unexpected '" + ch + "' in '" + text + "'");
    }

    private void expect(char ch) {
        Character c = peek();
        if (c == null || c != ch) throw new IllegalArgumentException("Missing " + ch + " in '" + text + "'");
        pos++;
    }

    public void skipWhitespace() {
        while (pos < text.length() && MathUtils.isWhitespace(text.charAt(pos))) pos++;
    }

    /**
     * Moves pos past whitespace even though it only looks; returns null at the end of the text.
     */
    public Character peek() {
        skipWhitespace();
        return pos < text.length() ? text.charAt(pos) : null;
    }

    // parseAtom: numbers | x/X identity | ( expr ) | unary +-
    public CarParser parseAtom() {
        Character c = peek();
        // A leading minus wraps the operand in MessageSink. This grammar has no names, so only a
        // single 'x' or 'X' is a variable.
        if (c != null && c == '-') { pos++; return new MessageSink(parseAtom()); }
        if (c != null && c == '+') { pos++; return parseAtom(); }
        c = peek();
        if (c == null) throw new IllegalStateException("Unexpected end of '" + text + "'");
        char ch = c;
        if (ch == '(') {
            pos++;
            CarParser e = parseConjunction();
            if (peek() == null || peek() != ')') throw new IllegalStateException("Missing ) in '" + text + "'");
            pos++;
            return e;
        }
        if (ch == 'x' || ch == 'X') { pos++; return IdentityScale.INSTANCE; }
        if (Character.isDigit(ch) || ch == '.') {
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'
                    || text.charAt(pos) == 'e' || text.charAt(pos) == 'E' || (text.charAt(pos) == '-' || text.charAt(pos) == '+') && (text.charAt(pos - 1) == 'e' || text.charAt(pos - 1) == 'E'))) pos++;
            String numStr = text.substring(start, pos);
            return new FixedValue(Double.parseDouble(numStr));
        }
        throw new IllegalStateException("Unexpected '" + ch + "' in '" + text + "'");
    }

    /**
     * Right-associative like the equation grammar: "x^2^3" gives x^(2^3).
     */
    public CarParser parsePower() {
        CarParser base = parseAtom();
        Character c = peek();
        if (c != null && c == '^') { pos++; return new BinaryOp('^', base, parsePower()); }
        return base;
    }

    public CarParser parseProduct() {
        CarParser left = parsePower();
        for (;;) {
            Character c = peek();
            if (c != null && c == '*' || c != null && c == '/') {
                pos++; left = new BinaryOp(c, left, parsePower());
            } else break;
        }
        return left;
    }

    public CarParser parseSum() {
        CarParser left = parseProduct();
        for (;;) {
            Character c = peek();
            if (c != null && c == '+' || c != null && c == '-') {
                pos++; left = new BinaryOp(c, left, parseProduct());
            } else break;
        }
        return left;
    }

    /** top: additive { '&' additive } */
    public CarParser parseConjunction() {
        CarParser left = parseSum();
        for (;;) {
            Character c = peek();
            if (c != null && c == '&') { pos++; left = new BinaryOp('&', left, parseSum()); } else break;
        }
        return left;
    }

    /** parseValue: primitives + objects + arrays. */
    public Serializable parseValue() {
        skipWhitespace();
        char c = text.charAt(pos);
        switch (c) {
            case '"': return parseString();
            case '{': {
                LinkedHashMap<String, Serializable> m = new LinkedHashMap<>();
                pos++;
                skipWhitespace();
                if (text.charAt(pos) == '}') { pos++; return m; }
                for (;;) {
                    skipWhitespace();
                    String key = parseString();
                    skipWhitespace();
                    // The colon is stepped over without being checked.
                    pos++; // :
                    m.put(key, parseValue());
                    skipWhitespace();
                    if (text.charAt(pos) == ',') { pos++; continue; }
                    break;
                }
                pos++; // }
                return m;
            }
            case '[': {
                ArrayList<Serializable> a = new ArrayList<>();
                pos++;
                skipWhitespace();
                if (text.charAt(pos) == ']') { pos++; return a; }
                for (;;) {
                    a.add(parseValue());
                    skipWhitespace();
                    if (text.charAt(pos) == ',') { pos++; continue; }
                    break;
                }
                pos++; // ]
                return a;
            }
            // After the first letter the literal's length is skipped: 4 for true, 5 for false, 4
            // for null.
            case 't': pos += 4; return Boolean.TRUE;
            case 'f': pos += 5; return Boolean.FALSE;
            case 'n': pos += 4; return null;
            default:
                if (c == '-' || Character.isDigit(c)) {
                    int start = pos;
                    while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || Strings.containsChar("+-.eE", text.charAt(pos)))) pos++;
                    String n = text.substring(start, pos);
                    return Double.parseDouble(n);
                }
                throw new IllegalStateException("bad json at " + pos);
        }
    }

    /**
     * Expects pos on the opening quote and leaves it just past the closing one. An unterminated
     * string runs off the end and throws StringIndexOutOfBoundsException.
     */
    public String parseString() {
        StringBuilder sb = new StringBuilder();
        pos++; // opening quote
        while (text.charAt(pos) != '"') {
            if (text.charAt(pos) == '\\') {
                char e = text.charAt(++pos);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16));
                        pos += 4; break;
                    // Other escapes keep the escaped character itself, so \" gives a quote and \\
                    // a backslash.
                    default: sb.append(text.charAt(pos));
                }
            } else {
                sb.append(text.charAt(pos));
            }
            pos++;
        }
        pos++; // closing quote
        return sb.toString();
    }
}
