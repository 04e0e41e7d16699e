package mellano.uams;

/** 
 *	Numeric error codes, used as keys into the error code resource.
 */
public class UamsErrorCodes {
    
    /**
     * Each value is a key into the map loaded by UamsErrorCodeResource. If a value changes without
     * a matching change to the resource XML, its message falls back to the generic entry.
     */
    public static final int EC_000000 = 0;
    /**
     * Code 1 is the generic entry that getMsg and getDescription use whenever a code has no
     * message or description of its own.
     */
    public static final int EC_000001 = 1;
    /**
     * Codes are grouped by leading digits: six-digit groups 100000 to 900000, then seven-digit
     * groups from 1000000. The digits after the group prefix form a running index that starts at
     * 1.
     */
    public static final int EC_100001 = 100001; //Null parameters passed to function.
    public static final int EC_100002 = 100002; //Operation aborted. Cannot continue.
    public static final int EC_100003 = 100003; //Object not initialized. Cannot retrieve an uninitialized object.
    public static final int EC_100004 = 100004; //Illegal argument received for method
    public static final int EC_100005 = 100005; //Exception thrown.
    public static final int EC_100006 = 100006; //Null pointer found.
    public static final int EC_100007 = 100007; //Uams is disabled by administration.
    public static final int EC_100008 = 100008; //Uams is already initialized.
    public static final int EC_100009 = 100009; //Uams was not initialized correctly.
    public static final int EC_100010 = 100010; //Method not implemented.
    public static final int EC_100011 = 100011; //Unclosed nested element found in lookup path
    public static final int EC_100012 = 100012; //Element not found in lookup path
    public static final int EC_100013 = 100013; //Illegal element found in lookup path
    public static final int EC_100014 = 100014; //Uams operation failed
    public static final int EC_100015 = 100015; //Attribute not found on object
    public static final int EC_100016 = 100016; //Operation not allowed on the object reference
    public static final int EC_100017 = 100017; //This object is not referenced
    public static final int EC_100018 = 100018; //Internal error
    public static final int EC_100019 = 100019; //Primary key was not defined
    public static final int EC_100020 = 100020; //Incorrect dynamic impl
    public static final int EC_100021 = 100021; //Implementation is static
    public static final int EC_100022 = 100022; //Implementation is dynamic
    public static final int EC_100023 = 100023; //Primary key has changed
    public static final int EC_100024 = 100024; //Attribute's key is null
    public static final int EC_100025 = 100025; //Cloning not supported
    public static final int EC_100026 = 100026; //Cloning error caught
    public static final int EC_100027 = 100027; //Object copy failed
    public static final int EC_100028 = 100028; //Object not found
    public static final int EC_100029 = 100029; //UAMS entity was deleted.
    public static final int EC_100030 = 100030; //UAMS entity is not fresh.
    public static final int EC_100031 = 100031; //UAMS entity deleted; Operation not allowed.
    public static final int EC_100032 = 100032; //UAMS entity is detached; Operation not allowed.
    public static final int EC_100033 = 100033; //UAMS entity is already detached.
    public static final int EC_100034 = 100034; //Attribute's key is not fresh.
    public static final int EC_100035 = 100035; //Querying failed.
    public static final int EC_100036 = 100036; //Loading failed.
    public static final int EC_100037 = 100037; //Can't create another instance.
    
    /**
     * Not every index is used, for example 200007 and 200008 are absent. A code with no resource
     * entry gets the generic message.
     */
    public static final int EC_200001 = 200001; //Empty String passed to function.
    public static final int EC_200002 = 200002; //The received String has an invalid path.
    public static final int EC_200003 = 200003; //Invalid number of notations in the received fully qualified path String.
    public static final int EC_200004 = 200004; //Generating UUID failed.
    public static final int EC_200005 = 200005; //Invalid Uapi call.
    public static final int EC_200006 = 200006; //Invalid UAMS Web adapter property.
    public static final int EC_200009 = 200009; //This method is not supported by UAMS Non-ldap adapter
    public static final int EC_200010 = 200010; //The confiuration of LDAP External Account Store is wrong
    public static final int EC_200011 = 200011; //The variable shouldn't be changed
    public static final int EC_200012 = 200012; //Failed to recover password.
    public static final int EC_200013 = 200013; //Failed to lock.
    public static final int EC_200014 = 200014; //Failed to build credentials
    public static final int EC_200015 = 200015; //Failed to build UamsUserRefernCtl
    public static final int EC_200016 = 200016; //No Uams API accessors defined for use
    public static final int EC_200017 = 200017; //Incorrect authentication
    public static final int EC_200018 = 200018; //Failed to retrieve default locale logger
    
    public static final int EC_300001 = 300001; //User/Organization must be first added to the persistence towards operation.
    
    public static final int EC_400001 = 400001; //The specified password is invalid according to the password policy rules
    public static final int EC_400002 = 400002; //Password and confirm password are not equal
    public static final int EC_400003 = 400003; //The name of the password history pool cannot be empty
    public static final int EC_400004 = 400004; //The password history pool with this name is already exist
    public static final int EC_400005 = 400005; //Failed to retrieve Logger by specified Name.
    public static final int EC_400006 = 400006; //This log handler is already exist
    public static final int EC_400007 = 400007; //Logger is needed a TimeManager in order to work with
    
    public static final int EC_700001 = 700001; //Common_Excep;
    public static final int EC_700002 = 700002; //Class_Found_Excep;
    public static final int EC_700003 = 700003; //Instant_Excep;
    public static final int EC_700004 = 700004; //Illegal_Access_Excep;
    public static final int EC_700005 = 700005; //Method_Not_Found_Excep;
    public static final int EC_700006 = 700006; //Unsupported_Operation_Excep;
    public static final int EC_700007 = 700007; //Invocation_Target_Excep;
    public static final int EC_700008 = 700008; //Illegal_Argument_Excep;
    public static final int EC_700009 = 700009; //Null_Point_Excep;
    public static final int EC_700010 = 700010; //User_Not_Exist;
    public static final int EC_700011 = 700011; //Org_Not_Exist;
    public static final int EC_700012 = 700012; //Bad_Password_Excep;
    public static final int EC_700013 = 700013; //Locked_Password_Excep;
    public static final int EC_700014 = 700014; //Expired_Password_Excep;
    public static final int EC_700015 = 700015; //Bad_Credential_Excep;
    public static final int EC_700016 = 700016; //Operation_Timed_Out;
    public static final int EC_700017 = 700017; //Password_Never_Expires;
    public static final int EC_700018 = 700018; //Uams_Error;
    public static final int EC_700019 = 700019; //failed to delete LDAPRefGroup";
    
    public static final int EC_800001 = 800001; //Invalid_Autentication;
    public static final int EC_800002 = 800002; //No_Entity_All_Timflate_Permission;//
    public static final int EC_800003 = 800003; //Invalid_Credential;
    public static final int EC_800004 = 800004; //Unauthenticated_Principal;
    public static final int EC_800005 = 800005; //Missing_Template;
    public static final int EC_800006 = 800006; //Missing_Entity;
    public static final int EC_800007 = 800007; //User_Does_Not_Match_Parameters;
    public static final int EC_800008 = 800008; //No_Instance;
    public static final int EC_800009 = 800009; //Re_Definition_Timflate_Instance;
    public static final int EC_800010 = 800010; //Invalid_Instance;
    public static final int EC_800011 = 800011; //Limited_Permission_To_Group_Permissions;
    public static final int EC_800012 = 800012; //Null_Url_Protected_Request;
    public static final int EC_800013 = 800013; //Invalid_Parameters;
    
    public static final int EC_900001 = 900001; //Same_Value_Names;
    public static final int EC_900002 = 900002; //Same_Delete_Trusted_User;
    public static final int EC_900003 = 900003; //Same_Delete_User;
    public static final int EC_900004 = 900004; //Same_Delete_Org;
    public static final int EC_900005 = 900005; //Same_Delete_Group;
    public static final int EC_900006 = 900006; //Same_Delete_Role;
    public static final int EC_900007 = 900007; //New_Key_Already_In_Use; 
    public static final int EC_900008 = 900008; //Deleting_System_Group; 
    public static final int EC_900009 = 900009; //Duplicate_Refers; 
    public static final int EC_900010 = 900010; //Invalid_Parent_Org; 
    public static final int EC_900011 = 900011; //Parent_Not_Found;
    public static final int EC_900012 = 900012; //Parent_Not_Org; 
    public static final int EC_900013 = 900013; //Delete_Sub_Org_First; 
    public static final int EC_900014 = 900014; //Cant_Add_Org_To_Default_Org;
    public static final int EC_900015 = 900015; //Cannot_delete_Org_used_on_all_test;
    public static final int EC_900016 = 900016; //Export_Exception; 
    public static final int EC_900017 = 900017; //Import_Exception;
    public static final int EC_900018 = 900018; //Cant_refer_diff_priv;
    public static final int EC_900019 = 900019; //Illegal_Autentication;
    public static final int EC_900020 = 900020; //Empty_Name;
    public static final int EC_900021 = 900021; //Wrong_Name;
    public static final int EC_900022 = 900022; //Delete_With_Children;
    public static final int EC_900023 = 900023; //Old_Not_Contained_In_Group_Path;
    public static final int EC_900024 = 900024; //Same_Delete_Group_Reference;
    public static final int EC_900025 = 900025; //Deleting_Technical_Object; 
    
    
    /**
     * Seven-digit codes stay well within int range; the largest here, 1800203, is far below
     * 2147483647.
     */
    public static final int EC_1000001 = 1000001; //Cant_Add_Null;
    public static final int EC_1000002 = 1000002; //Cant_Add_Same_Obj;
    public static final int EC_1000003 = 1000003; //Cant_Remove_Null_From_Collection;
    public static final int EC_1000004 = 1000004; //Resource_Already_In_Use;
    public static final int EC_1000005 = 1000005; //Trying_To_Change_RO_Value;
    public static final int EC_1000006 = 1000006; //Changing_Value_To_RO;
    public static final int EC_1000007 = 1000007; //Invalid_Arg_For_Date_Max;
    public static final int EC_1000008 = 1000008; //Trying_To_Change_To_Wrong_Value;
    public static final int EC_1000009 = 1000009; //Change_Value_To_Wrong_Value;
    public static final int EC_1000010 = 1000010; //Terminated_Email_Status;
    public static final int EC_1000011 = 1000011; //Parameter_Already_Declared;
    public static final int EC_1000012 = 1000012; //Parameter_Already_Declared;
    public static final int EC_1000013 = 1000013; //Invalid_Change_Of_Delete_Rule;
    public static final int EC_1000014 = 1000014; //Invalid_Change_Of_Delete_Rule_Too;
    
    
    public static final int EC_1200001 = 1200001; //Not_Found_In_Group;
    public static final int EC_1200002 = 1200002; //Uams_Group_Path_Error;
    public static final int EC_1200003 = 1200003; //Symbolic_Uams_Group_Path_Error;
    public static final int EC_1200004 = 1200004; //failed to delete LDAPRefGroup";
    
    
    public static final int EC_1400001 = 1400001; //Empty_Hierarchy_Path;
    public static final int EC_1400002 = 1400002; //Invalid_Hierarchy_Path;
    public static final int EC_1400003 = 1400003; //Invalid_Char_In_Hierarchy_Path;
    public static final int EC_1400004 = 1400004; //Unclosed_Element_In_Lookup;
    public static final int EC_1400005 = 1400005; //Wrong_Parenthesis;
    public static final int EC_1400006 = 1400006; //Illegal_Char_In_Name;
    public static final int EC_1400007 = 1400007; //Filter_With_PrivToGet_Not_Found;
    public static final int EC_1400008 = 1400008; //Symbolic_Link_Only;
    public static final int EC_1400009 = 1400009; //Invalid_Url_Name_From_Cluster;
    public static final int EC_1400010 = 1400010; //Missing_Bracket;
    public static final int EC_1400011 = 1400011; //Wrong_Name;
    public static final int EC_1400012 = 1400012; //Symbolic_Link_Redundant;
    public static final int EC_1400013 = 1400013; //Premission_Missing; 
    public static final int EC_1400014 = 1400014; //Not_Found_Block_Sep;  
    public static final int EC_1400015 = 1400015; //Not_Found_Block_Name; 
    public static final int EC_1400016 = 1400016; //Multiple_Relative_Paths_Found; 
    
    
    
    public static final int EC_1500001 = 1500001; //SQLException;
    public static final int EC_1500002 = 1500002; //Object_Exist;
    public static final int EC_1500003 = 1500003; //Object_Not_Exist;
    public static final int EC_1500004 = 1500004; //Bad_Object_Exist;
    public static final int EC_1500005 = 1500005; //Bad_Object_Not_Exist;
    public static final int EC_1500006 = 1500006; //Unsupported_Provider;
    public static final int EC_1500007 = 1500007; //Already_Logged_In_As;
    public static final int EC_1500008 = 1500008; //None_Exist_Group;
    public static final int EC_1500009 = 1500009; //Keys_Too_Long;
    public static final int EC_1500010 = 1500010; //Null_On_Not_Null_Field;
    
    
    public static final int EC_1600001 = 1600001; //Failed to create ConnectionPooling.
    public static final int EC_1600002 = 1600002; //Missing file with requested Name.
    public static final int EC_1600003 = 1600003; //Failed to read file with given Name.
    public static final int EC_1600004 = 1600004; //File size is too big or small. Minimum limitation is 1. Maximum is Integer(2147483647).
    public static final int EC_1600005 = 1600005; //Failed to retrieve file buffer.
    public static final int EC_1600006 = 1600006; //Failed to retrieve File size.
    public static final int EC_1600007 = 1600007; //File size is bigger than buffer.
    public static final int EC_1600008 = 1600008; //Error while reading file related to stamp.
    public static final int EC_1600009 = 1600009; //Failed to compile file with given Name and requested Source Language.
    public static final int EC_1600010 = 1600010; //Could not construct pdf file - Save attempt failed.
    public static final int EC_1600011 = 1600011; //General failure to construct pdf file.
    public static final int EC_1600012 = 1600012; //Failed to revoke action.
    public static final int EC_1600013 = 1600013; //Failed to change the delete operation.
    public static final int EC_1600014 = 1600014; //Processed file is corrupted or empty.
    public static final int EC_1600015 = 1600015; //Could not locate approvers related to the participated users.
    public static final int EC_1600016 = 1600016; //Failed to remove table from DB.
    public static final int EC_1600017 = 1600017; //Failed to create table in DB.
    public static final int EC_1600018 = 1600018; //Error during creation of characters table.
    public static final int EC_1600019 = 1600019; //Error during adding of characters to their table.
    public static final int EC_1600020 = 1600020; //Failed to erase all data from data base.
    public static final int EC_1600021 = 1600021; //Could not locate reference to group.
    public static final int EC_1600022 = 1600022; //Could not replace references to groups.
    public static final int EC_1600023 = 1600023; //Could not find the appropriate referenced entity.
    public static final int EC_1600024 = 1600024; //Could not find the referencing target.
    public static final int EC_1600025 = 1600025; //Compilation process failed.
    public static final int EC_1600026 = 1600026; //Failed to get line count from table.
    public static final int EC_1600027 = 1600027; //Failed to change status.
    public static final int EC_1600028 = 1600028; //Depended flow was not found.
    public static final int EC_1600029 = 1600029; //Error while retrieving next line in batch.
    public static final int EC_1600030 = 1600030; //Failed to lock the DB for character importing process.
    public static final int EC_1600031 = 1600031; //Failed to change auto-commit state.
    public static final int EC_1600032 = 1600032; //No Available batch found.
    public static final int EC_1600033 = 1600033; //Failed to import the printed Document with request Id.
    public static final int EC_1600034 = 1600034; //Error batch was imported into DB.
    public static final int EC_1600035 = 1600035; //Error while looking for characters table.
    public static final int EC_1600036 = 1600036; //Error creating DB after creating table.
    public static final int EC_1600037 = 1600037; //Error while retrieving required data to create DB.
    public static final int EC_1600038 = 1600038; //Error while creating DB.
    public static final int EC_1600039 = 1600039; //Error while looking for character using hex value.
    public static final int EC_1600040 = 1600040; //Failed to replace current text.
    public static final int EC_1600041 = 1600041; //Failed to encrypt String.
    public static final int EC_1600042 = 1600042; //Failed to write data into care files.
    public static final int EC_1600043 = 1600043; //Failed to verify matching care files.
    public static final int EC_1600044 = 1600044; //Failed to retrieve key from cat file.
    public static final int EC_1600045 = 1600045; //Failed to decrypt String.
    
    
    
    public static final int EC_1700001= 1700001; //Illegal_Argument;
    public static final int EC_1700002= 1700002; //Incorrect_Url_Format;
    public static final int EC_1700003= 1700003; //InvalidFilter;
    public static final int EC_1700004= 1700004; //ConversionFailed;
    public static final int EC_1700005= 1700005; //ConversionFailedmlConversion;
    public static final int EC_1700006= 1700006; //NoInformationForEntity;
    public static final int EC_1700007= 1700007; //IncorrentSearchRange;
    /**
     * The 1700000 group jumps from index 7 to index 215. Only the listed values have names.
     */
    public static final int EC_1700215= 1700215; //Reference undefined
    public static final int EC_1700216= 1700216; //No more data to read
    public static final int EC_1700217= 1700217; //Invalid Base64
    public static final int EC_1700218= 1700218; //Invalid.encoded.encoding
    public static final int EC_1700219= 1700219; //Initalizing
    /**
     * This constant is declared out of numeric order. Its position in the file does not matter,
     * only its value.
     */
    public static final int EC_1700205= 1700205; //specified.invalid.url
    public static final int EC_1700225= 1700225; //method.without.valid.url.param
    public static final int EC_1700226= 1700226; //method.with.null.url.param
    public static final int EC_1700227= 1700227; //invalid.url
    public static final int EC_1700228= 1700228; //outside.string.buffer.range
    public static final int EC_1700229= 1700229; //local.date.format.discrepancy
    public static final int EC_1700230= 1700230; //null.arg1.and.arg2
    public static final int EC_1700231= 1700231; //negative.arg1.at_place
    public static final int EC_1700232= 1700232; //tail.string.separators
    public static final int EC_1700233= 1700233; //tail.string.of.separators
    public static final int EC_1700234= 1700234; //wrong.number.of.substrings
    public static final int EC_1700235= 1700235; //could.not.change.locale
    public static final int EC_1700236= 1700236; //could.not.change.timezone
    
    
    
    public static final int EC_1800001= 1800001; //Non_Allowed_Char_In_Name;
    public static final int EC_1800002= 1800002; //MissingCommandName;
    public static final int EC_1800003= 1800003; //MissingArgument;
    public static final int EC_1800004= 1800004; //NotReached_Group;
    public static final int EC_1800005= 1800005; //MultipleMatchedGroups;
    public static final int EC_1800006= 1800006; //Not_Reached_Item_In_Group;
    public static final int EC_1800007= 1800007; //MultipleMatchedItemInGroup;
    public static final int EC_1800008= 1800008; //InvalidName;
    public static final int EC_1800009= 1800009; //ArgumentNotSupplied;
    public static final int EC_1800010= 1800010; //GroupPathDoesNotPointToGroup;
    public static final int EC_1800011= 1800011; //InvalidArgumentValue;
    public static final int EC_1800200= 1800200; //InvalidTypeFile;
    public static final int EC_1800201= 1800201; //Invalid_Top_Tag;
    public static final int EC_1800202= 1800202; //BadVersionTag;
    public static final int EC_1800203= 1800203; //XML_Error;
}
