/*
 * Stand-in for the B4A runtime's wrapper base (anywheresoftware.b4a.AbsObjectWrapper): a B4A object
 * around one Android or Java object.
 */
package anywheresoftware.b4a;

public class AbsObjectWrapper<T> {
	private T object;

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

	public boolean IsInitialized() {
		return object != null;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static AbsObjectWrapper ConvertToWrapper(AbsObjectWrapper wrapper, Object object) {
		wrapper.setObject(object);
		return wrapper;
	}

	@Override
	public String toString() {
		return String.valueOf(object);
	}
}
