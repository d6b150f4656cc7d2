package com.lenovo.policycenter.service.component;

/**
 * 组件的基本公用接口定义
 */
public interface PgComponent {

}
