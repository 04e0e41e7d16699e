package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsVerificationException;

import java.util.Objects;

/**
 * Logic environment identified by its name, with an environment ID and a business entity ID.
 */
public class ACMLogicEnvironmentImpl implements ACMLogicEnvironment{
    protected String env = null;
    protected String businessEntity = null;
    protected String logicEnvironmentID = null;
    static final long serialVersionUID = -4793784759047137949L;

    public ACMLogicEnvironmentImpl(String name){
        this.logicEnvironmentID = name;
    }


    /**
     * get Environment ID
     * @return environment ID
     */
    public String getEnvironment(){
    	return env;
    }

    /**
     * set environment ID
     * @param env new environment ID
     */
    public void setEnvironment(String env){
    	this.env = env;
    }


    /**
     * get Bussiness Entity ID
     * @return business entity ID
     */
    public String getBusinessEntity(){
    	return businessEntity;
    }

    /**
     * set Bussiness Entity ID
     * @param businessEntity new business entity ID
     */
    public void setBusinessEntity(String businessEntity){
    	this.businessEntity = businessEntity;
    }

    /**
     * Set the Name of the Login Environment Item
     * @param name Login Environment Item name
     */
    public void setName(String name){
        logicEnvironmentID = name;
    }

    /**
     * Get the Name of the Login Environment
     * @return Login Environment name
     */
    public String getName(){
        return logicEnvironmentID;
    }

    /**
     * Environment and business entity must both be set; the name is not checked here.
     */
    public void verify()
            throws UamsVerificationException{
        if (env == null) throw new UamsVerificationException("environment not set");
        if (businessEntity == null) throw new UamsVerificationException("business entity not set");
    }

    /**
     * The fields are Strings, so the clone shares the same immutable values.
     */
    public Object clone() throws CloneNotSupportedException{
        ACMLogicEnvironmentImpl clone = (ACMLogicEnvironmentImpl) super.clone();
        clone.env= this.env;
        clone.businessEntity= this.businessEntity;
        clone.logicEnvironmentID = this.logicEnvironmentID;

        return clone;
    }

    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("ACMLogicEnvironment{ ")
          .append("ENVIRONMENT=").append(env).append(",")
          .append("BUSINESS_ENTITY=").append(businessEntity).append(",")
          .append("LOGIN_ENVIRONMENT_ID=").append(logicEnvironmentID)
          .append("}\n");
        return sb.toString();
    }

    /**
     * Equal only when name, business entity and environment all match. The name of this object
     * must be non-null here; business entity and environment are compared null-safely.
     */
    public boolean equals(Object obj) {
        if(!(obj instanceof ACMLogicEnvironmentImpl))  return false;
        ACMLogicEnvironmentImpl objLogicEnv = (ACMLogicEnvironmentImpl) obj;
        if(!logicEnvironmentID.equals(objLogicEnv.getName())) return false;
        if(!Objects.equals(businessEntity, objLogicEnv.getBusinessEntity())) return false;
        if(!Objects.equals(env, objLogicEnv.getEnvironment())) return false;
        return true;
    }

    public int hashCode() {
        int result = (logicEnvironmentID == null) ? 0 : logicEnvironmentID.hashCode();
        result = 31 * result + ((businessEntity == null) ? 0 : businessEntity.hashCode());
        result = 31 * result + ((env == null) ? 0 : env.hashCode());
        return result;
    }
}
