/*
 * Static predicates for GL conditions: page-position and record-count tests on a
 * ContentSourceWrapper, emptiness, error and truth tests, and the MatchField comparisons.
 * MatchField with an Object right side turns it into a string and hands it to the String overload.
 * That overload picks the operation by exact, case-sensitive operator text. The six ordering
 * operators go through icmp, which chooses numeric, boolean, string or toString comparison from
 * the runtime type of the left value. "matches regexp" compiles the right side as a pattern. No
 * state is kept between calls, and debug output appears only when gl.runtimeDebug is set.
 */
package com.adobe.gl.runtime6.utils;

import java.math.BigDecimal;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Conditions used by GL, including the compare operations of MatchField.
 */
public class GLCondition {

    public static boolean FirstRecord(GLContext gl, ContentSourceWrapper csw) {
        // Tests whether the current page begins at record 1, not where the record pointer is.
        return csw.FirstRecordOnPage() == 1;
    }

    /**
     * an error is anything other than the empty string
     */
    public static boolean HasError(GLContext gl, Object left_expr) {
        // A null value also counts as an error, since "".equals(null) is false.
        return !"".equals(left_expr);
    }

    public static boolean IsEmpty(GLContext gl, Object left_expr) {
        return "".equals(GLNull.nonnull(left_expr).toString());
    }

    public static boolean IsTrue(GLContext gl, boolean left_expr) {
        return left_expr;
    }

    public static boolean IsTrue(GLContext gl, Object left_expr) {
        return GLContext.truth(left_expr);
    }

    public static boolean LastRecord(GLContext gl, ContentSourceWrapper csw) {
        // For example, 25 records in blocks of 10 puts the last page at 21..25, so 25 == 25 gives
        // true.
        return csw.LastRecordOnPage() == csw.RecordCount();
    }

    /**
     * compare against the string form of right_expr
     */
    public static boolean MatchField(GLContext gl,
            Object left_expr,
            String compare_op,
            Object right_expr)
            throws GLException {
        // GLNull.nonnull supplies an object for a null right side, so toString has something to
        // call.
        return MatchField(gl, left_expr, compare_op, GLNull.nonnull(right_expr).toString());
    }

    /**
     * compare left_expr with right_expr using compare_op
     */
    public static boolean MatchField(GLContext gl,
            Object left_expr,
            String compare_op,
            String right_expr)
            throws GLException {
        if ("==".equals(compare_op)) {
            return icmp(gl, left_expr, right_expr) == 0;
        } else if ("!=".equals(compare_op)) {
            return icmp(gl, left_expr, right_expr) != 0;
        } else if ("<".equals(compare_op)) {
            return icmp(gl, left_expr, right_expr) < 0;
        } else if (">".equals(compare_op)) {
            return icmp(gl, left_expr, right_expr) > 0;
        } else if ("<=".equals(compare_op)) {
            return icmp(gl, left_expr, right_expr) <= 0;
        } else if (">=".equals(compare_op)) {
            return icmp(gl, left_expr, right_expr) >= 0;
        } else if ("matches regexp".equals(compare_op)) {
            try {
                // The pattern is compiled again on every call, so a syntax error shows up here
                // each time it is evaluated.
                return re_match(left_expr, right_expr);
            } catch (RESyntaxException rex) {
                gl.runtimeErrorMessage("Syntax error in " + right_expr);
                return false;  // a bad regexp never matches
            }

        } else {
            throw new GLException("unknown MatchField op: " + compare_op);
        }
    }

    public static boolean NoRecords(GLContext gl, ContentSourceWrapper csw) {
        return csw.RecordCount() == 0;
    }

    public static boolean RecordCountGreaterThan(GLContext gl,
            ContentSourceWrapper csw,
            int right_expr) {
        // This is a strict comparison: 5 records with right_expr 5 gives false.
        return right_expr < csw.RecordCount();
    }

    public static boolean ReturnFalse(GLContext gl) {
        return false;
    }

    public static boolean ReturnTrue(GLContext gl) {
        return true;
    }

////////////////////////////////////////////////////////////////////////////////
    // compare functionality
    ////////////////////////////////////////////////////////////////////////////
    private static int icmp(GLContext gl,
            Object left_expr,
            String right_expr) {
        int ret_val;

        ret_val = 0;

        if (gl.runtimeDebug) {
            gl.runtimeDebugMessage(new StringBuffer().append("<br>").append("icmp o ").append(left_expr).append(" value ").append(right_expr).toString());
        }
        // GLNull compares as the empty string
        if (GLNull.val.equals(left_expr)) {
            left_expr = "";
        }
        // If the right side is not numeric, the exception is swallowed. A Number is neither
        // Boolean nor String, so it reaches the toString comparison: Integer 10 against "abc"
        // compares "10" with "abc".
        if (left_expr instanceof Number) {
            try {
                return icmpNumeric(gl, (Number) left_expr, right_expr);
            } catch (NumberFormatException ex) {
                // fall back to the comparisons below
            }
        }
        if (left_expr instanceof Boolean) {
            boolean left_b = ((Boolean) left_expr).booleanValue();
            // Only "true" (in any case) or "1" counts as true. Left true against "yes" gives 1 - 0
            // = 1.
            boolean right_b = "true".equalsIgnoreCase(right_expr)
                    || "1".equalsIgnoreCase(right_expr);

            ret_val = (left_b ? 1 : 0) - (right_b ? 1 : 0);
            if (gl.runtimeDebug) {
                gl.runtimeDebugMessage("Boolean compare => " + ret_val);
            }
            return ret_val;
        }

        if (left_expr instanceof String) {
            String s1 = (String) left_expr;

            // The comparison is lexicographic by character code, so "10" sorts before "9" and
            // upper case before lower case.
            ret_val = s1.compareTo(right_expr);
            if (gl.runtimeDebug) {
                gl.runtimeDebugMessage("String compare => " + ret_val);
            }
            return ret_val;
        }
        // Any other type is compared through its string form.
        ret_val = left_expr.toString().compareTo(right_expr);
        if (gl.runtimeDebug) {
            gl.runtimeDebugMessage("default => " + ret_val);
        }
        return ret_val;
    }

    /**
     * know that left one is a Number, so it will work. we may choke in the numeric
     * conversion.
     */
    private static int icmpNumeric(GLContext gl, Number left_expr, String right_expr)
            throws NumberFormatException {
        int ret_val;

        ret_val = 0;

        if (left_expr instanceof BigDecimal) {
            BigDecimal d1 = (BigDecimal) left_expr;
            // BigDecimal.compareTo ignores scale, so 2.0 against "2.00" gives 0.
            BigDecimal d2 = new BigDecimal(right_expr);  // may throw NumberFormatException

            ret_val = d1.compareTo(d2);
            if (gl.runtimeDebug) {
                gl.runtimeDebugMessage("BigDecimal compare => " + ret_val + " d1: " + d1 + " d2: " + d2);
            }
            return ret_val;
        }

        if (left_expr instanceof Float) {
            float f1 = left_expr.floatValue();
            // parseFloat throws NumberFormatException on text like "abc", which icmp catches; the
            // comparison runs at float precision.
            float f2 = Float.parseFloat(right_expr);

            // If either side is NaN, both tests are false, so the result is 0 and "==" reports a
            // match.
            ret_val = (f1 < f2) ? -1 : (f1 > f2) ? 1 : 0;
            if (gl.runtimeDebug) {
                gl.runtimeDebugMessage("Float compare => " + ret_val + " d1: " + f1 + " d2: " + f2);
            }
            return ret_val;
        }

        // Integer, Long and other Number types are widened to double. Long values above 2^53 can
        // lose precision and compare equal.
        double d1 = left_expr.doubleValue();
        double d2 = Double.parseDouble(right_expr);

        ret_val = (d1 < d2) ? -1 : (d1 > d2) ? 1 : 0;
        if (gl.runtimeDebug) {
            gl.runtimeDebugMessage("Double compare => " + ret_val + " d1: " + d1 + " d2: " + d2);
        }
        return ret_val;
    }

    /**
     * perform a REGEXP match of one object's string rep against a regexp
     */
    private static boolean re_match(Object left_expr, String right_expr)
            throws RESyntaxException {
        RE reg_exp;

        reg_exp = new RE(right_expr);
        // A null left value is matched through the string form that GLNull.nonnull supplies.
        return reg_exp.match(GLNull.nonnull(left_expr).toString());
    }
}
