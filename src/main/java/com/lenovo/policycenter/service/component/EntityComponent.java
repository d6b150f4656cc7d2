/*
 * Base for components: holds the context and component engine passed at construction, which
 * subclasses reach through the protected fields or the getters.
 */
package com.lenovo.policycenter.service.component;

import android.content.Context;

import com.lenovo.policycenter.service.ComponentEngine;

/**
 * 组件实现的基类
 */
public abstract class EntityComponent implements PgComponent {
    protected Context mContext;
    protected ComponentEngine mEngine;

    public Context getContext() {
        return mContext;
    }

    public ComponentEngine getEngine() {
        return mEngine;
    }

    public EntityComponent(Context context, ComponentEngine engine) {
        mContext = context;
        mEngine = engine;
    }
}
