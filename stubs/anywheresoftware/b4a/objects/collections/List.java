/*
 * Stand-in for the B4A List (anywheresoftware.b4a.objects.collections.List) over java.util.ArrayList.
 */
package anywheresoftware.b4a.objects.collections;

import java.util.ArrayList;
import java.util.Comparator;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class List extends AbsObjectWrapper<java.util.List<Object>> {
	public void Initialize() {
		setObject(new ArrayList<Object>());
	}

	public void Add(Object item) {
		getObject().add(item);
	}

	public Object Get(int index) {
		return getObject().get(index);
	}

	public int getSize() {
		return getObject().size();
	}

	/** Numbers sort by value, anything else (numeric text too) as text. */
	public void Sort(boolean ascending) {
		boolean numbers = true;
		for (Object o : getObject())
			numbers &= o instanceof Number;
		Comparator<Object> c = numbers ? Comparator.comparingDouble(BA::ObjectToNumber) : Comparator.comparing(String::valueOf);
		getObject().sort(ascending ? c : c.reversed());
	}
}
