/*
 * Holds a named policy rule's text, op field and compiled expression.
 */
package com.lenovo.policycenter.policy;

import net.objecthunter.exp4j.Expression;

public class PolicyExpression {
    public String mName;
    public String mExpText;
    public String mOp;
    public Expression mExpression;
}
