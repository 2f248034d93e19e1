// Stand-in for the TakePhoto library's invocation record (named a_2 as called): one call on the
// TakePhoto helper held back for a permission check; a() = the helper, b() = the method,
// c() = the arguments.
package com.jph.takephoto.model;

import java.lang.reflect.Method;

public class a_2 {
    private final Object target;
    private final Method method;
    private final Object[] args;

    public a_2(Object target, Method method, Object[] args) {
        this.target = target;
        this.method = method;
        this.args = args;
    }

    public Object a() {
        return target;
    }

    public Method b() {
        return method;
    }

    public Object[] c() {
        return args;
    }
}
