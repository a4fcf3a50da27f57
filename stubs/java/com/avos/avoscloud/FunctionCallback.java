// Stand-in for the AVOS Cloud SDK, written from its caller MenuFragment; not the SDK's code.
package com.avos.avoscloud;

public abstract class FunctionCallback<T> {

	public abstract void done(T object, AVException e);
}
