/*
 * Forwards proxied calls to a module target and follows module-management events. A stop event
 * disables the reference, and calls then throw UamsSecurityException. A start event re-resolves
 * the target through onChange before enabling it again.
 */
package mellano.uamsimpl.shared.handler.reflect;

import mellano.uams.UamsException;
import mellano.uams.UamsSecurityException;
import mellano.uams.module.MMEvent;
import mellano.uams.module.MMEventListener;
import mellano.uams.module.UamsModuleManagmentContext;

import java.lang.reflect.Method;

public class SmartRefInvocationHandler extends	GeneralInvocationHandler	{
		protected UamsModuleManagmentContext context = null;
		protected	String moduleName		=	null;						
		protected	Object caller=null;
		/**
		 * Written from the event listener and read in invoke, hence volatile.
		 */
		protected	volatile boolean disabled=false;	
				public
				SmartRefInvocationHandler(Object	target, UamsModuleManagmentContext mmctx, String modName)	{					
						super(target);
						context=mmctx;
						moduleName=modName;
						// The listener is registered during construction, so events can arrive
						// once this call returns.
						context.addListener(getMMEventListener());
				}
		public Object
		invoke(Object proxy, Method m, Object[] args)
		throws Throwable	{			
				if (disabled){
					throw new	UamsSecurityException("UAMS Module Management is down");
				}				
				return super.invoke(proxy, m, args); 
		}
		protected	void	
		onChange()throws UamsException{
 			target =	context.lookup(moduleName);
		}
	private	MMEventListener
	getMMEventListener(){
		return new MMEventListener(){
			public  void  dispatchMMEvent(MMEvent	event)  throws  UamsException	{
					int id	=	event.getId();
					int srcid	=	event.getSourceId();
					// Event id 0 from source 0 re-enables the reference, id 1 from source 0 disables it
					if	(id ==	MMEvent.STARTED_EVENT&&srcid==MMEvent.MODULE_MANAGEMENT_SRC_ID&&disabled){
	 						// The refresh runs before the flag is cleared, so calls never reach a
	 						// stale target. If onChange throws, the reference stays disabled.
	 						onChange();
							disabled=false;
					}
					if	(id ==	MMEvent.STOPED_EVENT&&srcid==MMEvent.MODULE_MANAGEMENT_SRC_ID){
	 						disabled=true;
					} 
			}
 		};
	}
}
