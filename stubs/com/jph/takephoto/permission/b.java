// Stand-in for the TakePhoto library's invocation handler (named b as called): b.a(listener)
// makes one, and a(takePhoto) wraps a TakePhoto helper in a proxy of its interfaces. Each call on
// the proxy is first shown to the listener as a model.a_2; a WAIT answer holds the call back (the
// activity replays it through PermissionManager once permissions are granted), any other answer
// runs it.
package com.jph.takephoto.permission;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class b implements InvocationHandler {
    private final a_2 listener;
    private Object delegate;

    private b(a_2 listener) {
        this.listener = listener;
    }

    public static b a(a_2 listener) {
        return new b(listener);
    }

    public Object a(Object takePhoto) {
        delegate = takePhoto;
        return Proxy.newProxyInstance(takePhoto.getClass().getClassLoader(),
                takePhoto.getClass().getInterfaces(), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() != Object.class) {
            PermissionManager.TPermissionType type =
                    listener.a(new com.jph.takephoto.model.a_2(delegate, method, args));
            if (PermissionManager.TPermissionType.WAIT.equals(type)) {
                return null;
            }
        }
        try {
            return method.invoke(delegate, args);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
    }
}
