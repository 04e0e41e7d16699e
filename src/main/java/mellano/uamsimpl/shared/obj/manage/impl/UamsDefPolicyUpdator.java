/*
 * Rebuilds a rule-based policy from a hashtable spec. An integer picks the policy's combining
 * strategy, a nested table of rules is turned into rule objects by reflection, and the remaining
 * keys are merged into the policy's properties. Each rule entry names a rule class, a role rule by
 * default, which is instantiated and then populated through public setters derived from the
 * entry's keys, with special handling for strategies, nested flows and comma-separated roles.
 */
package mellano.uamsimpl.shared.obj.manage.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsVerificationException;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.authz.policy.UamsAndRulePolicyStrategy;
import mellano.uamsimpl.shared.authz.policy.UamsOrRulePolicyStrategy;
import mellano.uamsimpl.shared.authz.policy.UamsRuleAdjudicationStrategy;
import mellano.uamsimpl.shared.authz.policy.UamsRulePolicyImpl;
import mellano.uamsimpl.shared.authz.policy.rule.UamsRoleRule;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.manage.UamsObjectCallbackHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class UamsDefPolicyUpdator implements UamsObjectCallbackHandler 
{
    /**
     * Prefix used to recognise an OR strategy value inside a rule entry; every other strategy
     * value yields AND.
     */
    private static final String OR_STRATEGY_CLASS_NAME = UamsOrRulePolicyStrategy.class.getName();
    /**
     * Spec keys consumed by update itself and therefore not copied as loose policy properties.
     */
    private static final Vector classAttributes = new Vector();
    
    static
    {
        classAttributes.addElement("policyAdjudicationStrategy");
        classAttributes.addElement("rules");
        classAttributes.addElement("properties");
        classAttributes.addElement("name");
    }
    
    public boolean update(UamsObject o,UamsObjectSpec spec) 
        throws UamsOperationException, UamsVerificationException
    {
         // check that the spec is in the right type
         if(!(spec instanceof UamsObjectHashtableSpec)) { return false; }
         
         // get the object and hashtable spec
         UamsRulePolicyImpl policy = (UamsRulePolicyImpl)o;
         
         // sync the properties
         UamsProperties props = policy.getProperties();
         if(props == null) 
         {
             props = new UamsProperties(); 
             policy.setProperties(props);
         }
        
         // update all the properties
         UamsObjectHashtableSpec ohspec = (UamsObjectHashtableSpec)spec;
         
         // update the policy adjudication strategy if provided
         Integer s = (Integer)ohspec.get("policyAdjudicationStrategy");
         // A non-Integer value has already failed the cast above with ClassCastException.
         if(s != null)
         {
             try
             {
                 // 0 selects the AND strategy, 1 the OR strategy
                 switch(s.intValue())
                 {
                     case 0: 
                         policy.setPolicyAdjudicationStrategy(new UamsAndRulePolicyStrategy()); 
                         break;
                     case 1:
                         policy.setPolicyAdjudicationStrategy(new UamsOrRulePolicyStrategy()); 
                         break;
                     // Unknown codes fall back to AND, so a code of 7 behaves exactly like 0.
                     default : policy.setPolicyAdjudicationStrategy(new UamsAndRulePolicyStrategy());
                 }
             }
             catch(UamsIllegalArgumentException iae)
             {
                 throw new UamsOperationException(iae.getMessage());
             }
         }
         
         // update the rules
         Hashtable rules = (Hashtable)ohspec.get("rules");
         if(rules != null)
         {
             try
             {
                 // The whole rule array is rebuilt and replaces the existing rules; an error in
                 // any rule aborts the update, with its text wrapped in UamsOperationException.
                 UamsPolicyRule[] arules = handleRules(rules);
                 policy.setRules(arules);
             }
             catch(Exception ex)
             {
                 throw new UamsOperationException(ex.toString());
             }
         }
         
         // update all the properties
         UamsProperties nrprops = (UamsProperties)ohspec.get("properties");
         // Merged after strategy and rules, overwriting equal keys already in the property set.
         if(nrprops != null) { props.putAll(nrprops); }

         // copy every non-class attribute into the properties
         if(ohspec.size() > 0)
         {
              String attName;
              
              for(Iterator e = ohspec.keySet().iterator(); e.hasNext();)
              {
                 attName = (String)e.next();
                 if (!classAttributes.contains(attName))
                  {
                     // Keys outside the reserved list land here as raw properties after the
                     // explicit merge, so they win when both define the same key.
                     props.put(attName, ohspec.get(attName));
                  }
              }
         }
         
         return true;
    }
    
    /**
     * Turns a table keyed by Integer positions into an ordered array. The keys are distinct and
     * the array has one slot per entry, so the keys must be exactly 0 to n-1. Keys 0, 1 and 2 fill
     * a length-3 array in key order whatever the enumeration order, while keys 0 and 5 in a
     * two-entry table throw ArrayIndexOutOfBoundsException.
     */
    private UamsPolicyRule[] handleRules(Hashtable rules) throws Exception
    {
        UamsPolicyRule[] arules = new UamsPolicyRule[rules.size()];
        Hashtable arule;
        Enumeration e = rules.keys();

        while(e.hasMoreElements())
        {
            Object key = e.nextElement();
            arule = (Hashtable)rules.get(key);
            arules[((Integer)key).intValue()] = handleOneRule(arule);
        }
        
        return arules;
    }
    
    /**
     * Chooses the rule class and instantiates it, then applies each remaining entry either
     * specially or through a setter found by prepareMethod; it recurses through handleRules for
     * nested flows.
     */
    private UamsPolicyRule handleOneRule(Hashtable arule) throws Exception
    {
        String v;

        // get class name
        String className = (String)arule.get("className");
        Class classObj;
        
        // if class name is not null, create an instance of that class 
        if(className == null) 
        {
            // default is Role Rule
            classObj = UamsRoleRule.class;
        }
        else 
        {
            // Loaded through this class's loader without running static initialisers, then checked
            // to implement UamsPolicyRule before anything is instantiated.
            classObj =  Class.forName(className, false, UamsDefPolicyUpdator.class.getClassLoader()); 
            if(!UamsPolicyRule.class.isAssignableFrom(classObj))
            {
                throw new UamsOperationException("Class " + className + " is not a " + UamsPolicyRule.class.getName());
            }
        }
        
        String name = (String)arule.get("name");
        Object o;
        Class[] catp = new Class[1];
        catp[0] = String.class;
        
        // support both types of constructors  
        Constructor ctor;
        // A public constructor taking the rule name is preferred. Otherwise the no-argument
        // constructor is used and the entry's name is never applied, since the loop below skips
        // it.
        try { ctor = classObj.getConstructor(catp); }
        catch(NoSuchMethodException nsme) { ctor = null; }
        if(ctor != null)
        { 
            String[] patp = new String[1];
            patp[0] = name;
            o = ctor.newInstance(patp); 
        }
        else { o = classObj.newInstance(); }   // there should be a default constructor anyway !!
        
        // Update all properties of this rule
        for(Enumeration ai = arule.keys(); ai.hasMoreElements();)
        {
            String attName = (String)ai.nextElement();
            Object attValue = arule.get(attName);
            if(attValue == null) { throw new UamsOperationException("Missing value for "+attName+" in rule "+name); }
            
            // in case of the name or the class name ignore them 
            if(attName.equals("className") || attName.equals("name")) { continue; }
          
            // if we have a strategy
            if(attName.endsWith("AdjudicationStrategy"))
            {
                // A key ending in AdjudicationStrategy, such as "ruleAdjudicationStrategy", maps
                // to a setter taking UamsRuleAdjudicationStrategy and is given a fresh strategy
                // object rather than the stored value.
                Method m = prepareMethod(attName,UamsRuleAdjudicationStrategy.class, classObj);
                if(m != null)
                {
                    // choose the strategy by its class name
                    v = attValue.toString();
                    // Matches both the bare OR class name and a default toString of that class
                    // name followed by @ and a hash; any other text, including unknown names,
                    // gives AND.
                    if(v.startsWith(OR_STRATEGY_CLASS_NAME))
                    {
                        Object[] params = new Object[1];
                        params[0] = new UamsOrRulePolicyStrategy();
                        // Reflection wraps setter exceptions, so the underlying cause's message is
                        // reported instead.
                        try { m.invoke(o,params); } 
                        catch(InvocationTargetException ite) 
                        { throw new UamsOperationException(ite.getTargetException().getMessage()); }
                    }
                    else
                    {
                        Object[] params = new Object[1];
                        params[0] = new UamsAndRulePolicyStrategy();
                        try { m.invoke(o,params); } 
                        catch(InvocationTargetException ite)
                        { throw new UamsOperationException(ite.getTargetException().getMessage()); }
                    }
                }
                continue;
            }
            
            // nested rules of a flow
            if(attName.equals("flow"))
            {
                // The value is another table of the same shape, built recursively and passed to a
                // setter named setFlow that takes a rule array.
                UamsPolicyRule[] rules = handleRules((Hashtable)attValue);
                Method m = prepareMethod(attName,rules.getClass(),classObj);
                if(m != null) { m.invoke(o,new Object[] {rules}); }
                continue;
            }
            
            // comma separated list of roles
            if(attName.equals("roles"))
            {
                // tokenize
                String r = attValue.toString();
                String[] roles;
                // Split on commas without trimming, so "admin, user" adds "admin" and " user".
                // This branch requires the rule to be a UamsRoleRule, or the cast throws
                // ClassCastException.
                roles = r.split(",");
                UamsRoleRule rr = (UamsRoleRule)o;
                for(int i=0; i<roles.length; i++)
                {
                    rr.addRole(roles[i]);
                }
                continue;
            }
            
            // Other keys map to "set" plus the capitalised key. Wrapper values look for a
            // primitive parameter first, so "maxCount" with Integer 5 tries setMaxCount(int) and
            // then setMaxCount(Object).
            Method m = prepareMethod(attName,handlePrimitiveTypes(attValue.getClass()),classObj);
                                
            // Reflection unboxes the wrapper to match a primitive parameter.
            if(m != null) { m.invoke(o,new Object[] {attValue}); }  
        }
        
        return (UamsPolicyRule)o;
    }
    
    /**
     * Maps six wrapper classes to their primitive types; any other class, Short and Float
     * included, is returned unchanged.
     */
    private Class handlePrimitiveTypes(Class param)
    {
        String pname = param.getName();
        
        if(pname.equals(Integer.class.getName())) { return Integer.TYPE; }
        if(pname.equals(Boolean.class.getName())) { return Boolean.TYPE; }
        if(pname.equals(Double.class.getName())) { return Double.TYPE; }
        if(pname.equals(Long.class.getName())) { return Long.TYPE; }
        if(pname.equals(Byte.class.getName())) { return Byte.TYPE; }
        if(pname.equals(Character.class.getName())) { return Character.TYPE; }
        
        return param;
    }
    
    /**
     * Builds the setter name, so "flow" becomes "setFlow", and looks up a public method with the
     * given parameter type, then one taking Object. If neither exists it throws rather than
     * returning null.
     */
    private Method prepareMethod(String attName, Class att, Class classObj) throws UamsException
    {
        attName = "set" + attName.substring(0, 1).toUpperCase() + attName.substring(1);
        Class[] types = new Class[1];
        types[0] = att; 
        try
        {
            return classObj.getMethod(attName,types);
        }
        catch(NoSuchMethodException nsme) 
        { 
            // lets see whether it is an Object or not
            types[0] = Object.class;
            
            try
            {
                return classObj.getMethod(attName,types);
            }
            catch(NoSuchMethodException ex)
            {
                throw new UamsOperationException("Class " + classObj + " doesn't have method " + attName + " with parameter " + att);
            }
        }
    }
}
