package mellano.uamsimpl.shared.authz.policy.rule.manager;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.obj.UamsObjectNameHelper;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;
import mellano.uamsimpl.shared.authz.policy.rule.UamsDirectionRule;

/**
 * This class compares subject and Uams object namespaces based on preset rule.
 * Use this rule where namespace relationship is the criteria for making authorization decision.
 */
public class UamsNamespaceRule extends UamsDirectionRule {

    /**
     * Kept fixed so serialized rule instances stay readable by other builds of this class.
     */
    static final long serialVersionUID = -3071221230400506206L;

    /**
     * rule name
     */
    protected String         name               = "namespace";

    /**
     * rule description
     */
    protected String         description        = "Checks subject and Uams object namespace relation.";

    /**
     * specifies allowed namespace relationship, e.g. the same 
     */
    protected int[]          allowedRelations   = null;

    /**
     * See class description
     *
     */
    public UamsNamespaceRule() {
        super();
        // By default the only accepted relation code is 1, as returned by isRelatedNamespaces of
        // the object name helper.
        this.allowedRelations = new int[] { 1 };
    }

    /**
     * See class description
     *
     * @param name of this rule  
     */
    public UamsNamespaceRule( String name ) {
        super();
        this.allowedRelations = new int[] { 1 };
        this.name = name;
    }

    /**
     * See class description
     *
     * @param name of this rule  
     * @param allowedRelations array with allowed relations between two namespaces
     */
    public UamsNamespaceRule( String name, int[] allowedRelations ) {
        super();
        // The array is kept by reference and not copied, so later changes by the caller change
        // this rule's decisions. Null or empty makes check deny every request in a covered
        // direction.
        this.allowedRelations = allowedRelations;
        this.name = name;
    }

    /**
     * Returns array with allowed relations between two namespaces.
     *
     * @return array with allowed relations between two namespaces
     */
    public int[] getAllowedRelations() {
        return allowedRelations;
    }

    /**
     * Sets array with allowed relations between two namespaces.
     *
     * @param allowedRelations array with allowed relations between two namespaces
     */
    public void setAllowedRelations( int[] allowedRelations ) {
        this.allowedRelations = allowedRelations;
    }

    /* (non-Javadoc)
     * @see mellano.uamsimpl.shared.authz.policy.rule.UamsDirectionRule#getName()
     */
    public String getName() {
        return name;
    }

    /* (non-Javadoc)
     * @see mellano.uamsimpl.shared.authz.policy.rule.UamsDirectionRule#getDescription()
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of this rule.
     *
     * @param description This policy description
     */
    public void setDescription( String description ) {
        this.description = description;
    }

    /* (non-Javadoc)
     * @see mellano.uamsimpl.shared.authz.policy.rule.UamsDirectionRule#check(mellano.uams.authz.pdp.UamsAuthorizationContext, mellano.uams.authz.policy.UamsPolicyOperationalContext)
     */
    public UamsAuthorizationResult check( UamsAuthorizationContext authzcontext, UamsPolicyOperationalContext ctx )
        throws UamsSecurityException, UamsException {
        // evaluate direction...
        if (!hasAuthzDirection(authzcontext.getDirection())) {
            // A direction this rule does not cover gets no opinion, checked before the allowed
            // relations or the subject are looked at.
            return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
        }

        UamsAuthorizationResult result = null;

        // evaluate rule
        if (allowedRelations==null || allowedRelations.length==0) {
            // With no allowed relations configured the rule denies rather than grants.
            result = UamsAuthorizationResultImpl.DENY_RESULT;
        } else {
            Object s = null;
    
            // get subject name
            s = authzcontext.getSubject();
            if (s instanceof String) {
                String subjectName = (String)s;
    
                // get full subject name
                String fullName = ctx.getUamsTicketHelper().getPrincipalName(null,subjectName);
    
                // get object name
                Object obj = authzcontext.getAccessContext().getValue("Parameter2");
                String objName = null;
                if (obj instanceof String) {
                    objName = (String)obj;
                } else if (obj instanceof UamsObject){
                    objName = ((UamsObject)obj).getName();
                } else {
                    // Any other object type aborts the check with an exception instead of a deny.
                    throw new UamsOperationException("Illegal input object "+(obj == null ? null : obj.getClass().getName())+" for UamsNamespaceRule");
                }
    
                // Both names are stored on the operational context before comparing, so they are
                // set whether the result is grant or deny.
                ctx.setProperty("subject.fullname", fullName);
                ctx.setProperty("object.fullname", objName);
    
                // compare namespaces based on current object namespace policy
                UamsObjectNameHelper uamsObjectNameHelper = ctx.getUamsObjectNameHelper();
                // Both names are reduced to namespaces, subject first, and the returned code must
                // appear in allowedRelations. Example: with allowedRelations {1, 2}, a code of 2
                // grants and a code of 0 denies.
                int nsrelation = uamsObjectNameHelper.isRelatedNamespaces(uamsObjectNameHelper.getObjectNamespace(fullName), uamsObjectNameHelper.getObjectNamespace(objName));
                boolean acceptableRelation = false;
                for (int i = 0;i<allowedRelations.length;i++) {
                    if (allowedRelations[i] == nsrelation) {
                        acceptableRelation = true;
                        break;
                    }
                }
    
                if (acceptableRelation) {
                    result = UamsAuthorizationResultImpl.GRANT_RESULT;
                } else {
                    result = UamsAuthorizationResultImpl.DENY_RESULT;
                }
            } else {
                // A subject that is not a String is an error, not a deny.
                throw new UamsOperationException("Illegal subject "+(s == null ? null : s.getClass().getName())+" for UamsNamespaceRule");
            }
        }

        return result;
    }
}
