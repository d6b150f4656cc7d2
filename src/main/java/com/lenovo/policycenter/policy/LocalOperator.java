/*
 * Defines custom exp4j operators that let condition expressions compare and combine values, each
 * returning 1 for true and 0 for false. Every operator is an anonymous Operator given a symbol, an
 * operand count, left associativity and a precedence, and all eight are gathered in the operators
 * array.
 */
package com.lenovo.policycenter.policy;

import net.objecthunter.exp4j.operator.Operator;

public class LocalOperator {
    public final static double VAR_TRUE = 1d;
    public final static double VAR_FALSE = 0d;

    /**
     * All four comparisons use precedence 499, and in exp4j a higher number binds tighter, so !
     * (10001) comes before comparisons, then == (492), && (490) and || (489). For example, a > 2
     * && b == 1 groups as (a > 2) && (b == 1).
     */
    static final Operator gteq = new Operator(">=", 2, true,
            499) {
        public double apply(double... args) {
            if (args[0] >= args[1]) {
                return VAR_TRUE;
            } else {
                return VAR_FALSE;
            }
        }

    };

    static final Operator gte = new Operator(">", 2, true,
            499) {
        public double apply(double... args) {
            if (args[0] > args[1]) {
                return VAR_TRUE;
            } else {
                return VAR_FALSE;
            }
        }

    };

    static final Operator lteq = new Operator("<=", 2, true,
            499) {
        public double apply(double... args) {
            if (args[0] <= args[1]) {
                return VAR_TRUE;
            } else {
                return VAR_FALSE;
            }
        }

    };

    static final Operator lte = new Operator("<", 2, true,
            499) {
        public double apply(double... args) {
            if (args[0] < args[1]) {
                return VAR_TRUE;
            } else {
                return VAR_FALSE;
            }
        }

    };

    static final Operator negation = new Operator("!", 1, true,
            10001) {

        @Override
        public double apply(double... args) {
            // The operand is cast to int first, so 0.7 counts as false and !0.7 yields 1.
            int arg = (int) args[0];
            if (arg == VAR_FALSE) {
                return VAR_TRUE;
            }
            return VAR_FALSE;
        }
    };

    // 加入运算优先级
    static final Operator and = new Operator("&&", 2, true, 490) {
        public double apply(double... args) {
            // The int casts make any value between -1 and 1 count as false, so 0.5 && 1 gives 0.
            int arg1 = (int) args[0];
            int arg2 = (int) args[1];

            if (arg1 != VAR_FALSE && arg2 != VAR_FALSE) {
                return VAR_TRUE;
            } else {
                return VAR_FALSE;
            }
        }
    };
    static final Operator or = new Operator("||", 2, true, 489) {
        public double apply(double... args) {
            int arg1 = (int) args[0];
            int arg2 = (int) args[1];

            if (arg1 != VAR_FALSE || arg2 != VAR_FALSE) {
                return VAR_TRUE;
            } else {
                return VAR_FALSE;
            }
        }
    };

    static final Operator eq = new Operator("==", 2, true, 492) {
        public double apply(double... args) {
            double arg1 = args[0];
            double arg2 = args[1];

            // This is exact double equality with no int cast, so 1.0 == 1.0000001 gives 0.
            if (arg1 == arg2) {
                return VAR_TRUE;
            } else {
                return VAR_FALSE;
            }
        }
    };

    /**
     * The order here doesn't change precedence, because each operator carries its own.
     */
    public final static Operator[] operators = {
            gteq, lteq, negation, eq, and, lte, gte, or
            };
}
