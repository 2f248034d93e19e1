// Stand-in for the TakePhoto library's invoke listener: asked before each
// call on the TakePhoto helper returned by TakePhotoInvocationHandler whether the call may run now.
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
