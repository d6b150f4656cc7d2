/*
 * Contract for policy components that supply an exp4j Function and condition variables, and
 * refresh those variables from app running records before expressions are evaluated.
 */
package com.lenovo.policycenter.policy;

import com.lenovo.policycenter.profile.AppRunningRecord;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;

public interface IPolicyExecutor {

    /**
     * Truth values are stored as doubles to fit exp4j, the same 1 and 0 that LocalOperator's
     * operators return.
     */
    public final static double VAR_TRUE = 1d;
    public final static double VAR_FALSE = 0d;

    Function getFunction();

    /**
     * 为监听机制做准备，一些初始化的工作
     */
    void prepare(boolean isOndepower);

    /**
     * 向表达式解析器中添加变量
     * @param builder
     */
    void setExpressBuilderVar(ExpressionBuilder builder);

    /**
     * 每次onStopCommand时，获取APP的信息，更新policy中的变量
     * @param pkg
     * @param record
     */
    void update(String pkg, AppRunningRecord record);

    /**
     * 在每次条件表达式求值之前，更新条件判断变量的值
     * @param condition
     */
    void updateVariable(Expression condition);
}
