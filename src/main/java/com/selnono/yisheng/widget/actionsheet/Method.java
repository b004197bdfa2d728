/*
 * Groups callback interfaces by arity: Action variants return nothing, Func variants return a
 * Tresult, and ActionE and Action1E may throw any checked Exception, so callers must handle it.
 */
package com.selnono.yisheng.widget.actionsheet;

public class Method {

	public interface Action {
		void invoke();
	}

	public interface Action1<T1> {
		void invoke(T1 p1);
	}

	public interface Action2<T1, T2> {
		void invoke(T1 p1, T2 p2);
	}

	public interface Action3<T1, T2, T3> {
		void invoke(T1 p1, T2 p2, T3 p3);
	}

	public interface Func<Tresult> {
		Tresult invoke();
	}

	public interface Func1<T1, Tresult> {
		Tresult invoke(T1 p1);
	}

	public interface Func2<T1, T2, Tresult> {
		Tresult invoke(T1 p1, T2 p2);
	}

	public interface ActionE {
		void invoke() throws Exception;
	}

	public interface Action1E<T1> {
		void invoke(T1 p1) throws Exception;
	}


}
