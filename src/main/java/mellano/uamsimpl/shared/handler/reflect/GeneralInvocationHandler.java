/*
 * Forwards each proxied call to the target by reflection. A wrapping InvocationTargetException is
 * unwrapped so callers see the target's own exception.
 */
package mellano.uamsimpl.shared.handler.reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GeneralInvocationHandler implements InvocationHandler{	
			protected	Object target	= null;
 			public
			GeneralInvocationHandler(Object target){
					this.target	= target;
				}
			public  Object
			invoke(Object proxy, Method m, Object[] args)
			throws  Throwable	{
 					Object result = null;
					try {						
							result = m.invoke(target,args);
					} catch (InvocationTargetException e){
							 throw e.getTargetException();
					} 
					return result;
			}
	}
