// Stand-in for the TakePhoto library's invoke listener (named a_2 as called): asked before each
// call on the TakePhoto helper returned by permission.b whether the call may run now.
package com.jph.takephoto.permission;

public interface a_2 {
    PermissionManager.TPermissionType a(com.jph.takephoto.model.a_2 invokeParam);
}
