/*
 * Builds resource objects from several spec types, each typed resource being named by a tag such
 * as <url> followed by delimiter-joined parts taken from the spec. A hashtable spec either routes
 * by its type entry to the matching typed builder or creates a generic or crypto resource under
 * the object name, and in both cases the resource updater then applies the table. init supplies
 * the default crypto algorithm and key size that crypto resources start from, so it must run
 * before crypto resources are made.
 */
package mellano.uamsimpl.server.obj.factory;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.external.authz.UamsMultibackendResourceImpl;
import mellano.uamsimpl.server.crypto.UamsCryptoResourceImpl;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectNameSpec;
import mellano.uamsimpl.shared.obj.impl.UamsResourceImpl;
import mellano.uamsimpl.shared.obj.impl.resource.UamsClassResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsCryptoResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsEjbResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsGuiResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsMultiBackendResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsUrlResourceSpec;
import mellano.uamsimpl.shared.obj.manage.impl.UamsDefResourceUpdator;
import mellano.uamsimpl.shared.utils.UamsInitializable;

/**
         This is UamsResource default implementor.
 * @see UamsResource
 */
public class UamsDefResourceConstructor implements UamsObjectConstructor, UamsInitializable {
	/**
	 * Property keys read by init, which falls back to AES and a key length of 128 when they are
	 * absent.
	 */
	public final static String	PN_CRYPTO_DEFAULT_ALGORITHM	= "crypto.default.agorithm";

	public final static String	PN_CRYPTO_DEFAULT_KEYSIZE	= "crypto.default.keysize";

	/**
	 * Null and 0 until init runs; createCryptoResource copies them into each crypto resource
	 * before applying spec overrides.
	 */
	protected String						defaultAlgorithmName		= null;

	protected int							defaultAlgorithmKeysize		= 0;

	public static final String				DEFAULT_RES_SCOPE			= "uams";

    public void init (UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException {
		defaultAlgorithmName = props.getString(PN_CRYPTO_DEFAULT_ALGORITHM, "AES");
		defaultAlgorithmKeysize = props.getInt(PN_CRYPTO_DEFAULT_KEYSIZE, 128);
	}

	/**
	 * Create new resource.
	 * <p>
	 * <dl>
	 * <dt><b>Accepts:</b></dt>
	 * <dd>
	 * <ul>
	 * <li>UamsObjectNameSpec
	 * <li>UamsClassResourceSpec
	 * <li>UamsEjbResourceSpec
	 * <li>UamsUrlResourceSpec
	 * <li>UamsGuiResourceSpec
	 * <li>UamsCryptoResourceSpec
	 * <li>UamsObjectHashtableSpec
	 * <li>UamsMultiBackendResourceSpec
	 * </ul>
	 * </dd>
	 * <dt><b>Special cases:</b></dt>
	 * <dd>For UamsObjectHashtableSpec, in case the "type" element contains
	 * one of the following and no "name" element is given, the matching
	 * resource type is created:
	 * <ul>
	 * <li>&lt;class&gt;
	 * <li>&lt;ejb&gt;
	 * <li>&lt;url&gt;
	 * <li>&lt;gui&gt;
	 * <li>&lt;crypto&gt;
	 * </ul>
	 * In case the entry "name" is not null, it must be equal to the object
	 * name.
	 * </dd>
	 * </dl>
	 * 
	 * @param objectName
	 *            full resource name; may be overridden by the object name
	 *            element of a UamsObjectHashtableSpec.
	 * @param nameSpec
	 *            one of the accepted spec objects.
	 * @exception UamsIllegalArgumentException
	 *                Bad arguments.
	 * @exception UamsException
	 *                Other problem.
	 */
	@SuppressWarnings("unchecked")
	public UamsObject newObject(String objectName, UamsObjectSpec nameSpec) throws UamsIllegalArgumentException,
			UamsException {
		// A blank caller name becomes null so the hashtable branch rejects it unless the table
		// supplies an ObjectName entry.
		if ((null != objectName) && objectName.trim().equals(""))
			objectName = null;
		if (nameSpec instanceof UamsObjectNameSpec) {
			// For a name spec only the spec's own name counts; the objectName argument is ignored.
			String name = ((UamsObjectNameSpec) nameSpec).getName();
			if (name == null || name.trim().equals("")) {
				throw new UamsIllegalArgumentException("Null or empty resource name");
			}
			return new UamsResourceImpl(name);
		}
		if (nameSpec instanceof UamsObjectHashtableSpec) {
			UamsObjectHashtableSpec spec = (UamsObjectHashtableSpec) nameSpec;
			// An ObjectName entry overrides the argument after trimming; a non-String value there
			// would fail the cast.
			if (spec.containsKey("ObjectName"))
				objectName = ((String) spec.get("ObjectName")).trim();

			if (null == objectName || objectName.equals(""))
				throw new UamsIllegalArgumentException("Null or empty resource name");

			String parentResource = (String) spec.get("parentResource");
			UamsResource resImpl;

			String type = (String) spec.get("type");
			String name = (String) spec.get("name");
			if ((null != type) && !type.trim().equals("") && (null == name)) {
				if ("<class>".equals(type)) {
					UamsClassResourceSpec sp = new UamsClassResourceSpec(spec);
					resImpl = createClassResource(sp);
				} else if ("<ejb>".equals(type)) {
					UamsEjbResourceSpec sp = new UamsEjbResourceSpec(spec);
					resImpl = createEjbResource(sp);
				} else if ("<url>".equals(type)) {
					UamsUrlResourceSpec sp = new UamsUrlResourceSpec(spec);
					resImpl = createUrlResource(sp);
				} else if ("<gui>".equals(type)) {
					UamsGuiResourceSpec sp = new UamsGuiResourceSpec(spec);
					resImpl = createGuiResource(sp);
				} else if ("<crypto>".equals(type)) {
					UamsCryptoResourceSpec sp = new UamsCryptoResourceSpec(objectName, spec);
					resImpl = createCryptoResource(sp);
				} else {
					resImpl = new UamsResourceImpl(objectName, "<generic>", parentResource);
				}
			} else {
				// A name entry, when present, must match objectName exactly, case included; a name
				// starting with <crypto> then gives a crypto resource and any other a generic one,
				// both under the given parent.
				if ((null != name) && !objectName.equals(name)) {
					throw new UamsIllegalArgumentException("Parameters OBJECT_NAME and 'name' can not differ: "
							+ objectName + " <> " + name);
				}
				if (objectName.startsWith("<crypto>"))
					resImpl = new UamsCryptoResourceImpl(objectName, "<crypto>", parentResource);
				else
					resImpl = new UamsResourceImpl(objectName, "<generic>", parentResource);
			}
			// Runs after every hashtable path, so the table is applied to the resource whichever
			// branch above built it.
			UamsDefResourceUpdator updater = new UamsDefResourceUpdator();
			updater.update(resImpl, spec);

			return resImpl;
		}
		// Direct typed specs reach the builders without any updater pass.
		if (nameSpec instanceof UamsClassResourceSpec) {
			return createClassResource((UamsClassResourceSpec) nameSpec);
		}
		if (nameSpec instanceof UamsEjbResourceSpec) {
			return createEjbResource((UamsEjbResourceSpec) nameSpec);
		}
		if (nameSpec instanceof UamsUrlResourceSpec) {
			return createUrlResource((UamsUrlResourceSpec) nameSpec);
		}
		if (nameSpec instanceof UamsGuiResourceSpec) {
			return createGuiResource((UamsGuiResourceSpec) nameSpec);
		}
		if (nameSpec instanceof UamsCryptoResourceSpec) {
			return createCryptoResource((UamsCryptoResourceSpec) nameSpec);
		}
		if (nameSpec instanceof UamsMultiBackendResourceSpec) {
			return createMultiBackendResource((UamsMultiBackendResourceSpec) nameSpec);
		}

		// Reached for a null spec or any spec type not listed above.
		throw new UamsOperationException("Failed to create UAMS Resource object. No valid object spec provided.");
	}

	/**
	 * Prefixes the name with <crypto> and the delimiter when missing, so with delimiter '/' the
	 * name keys becomes <crypto>/keys while <crypto>/keys stays unchanged. Configured defaults are
	 * set first, then each spec value overrides them only when non-null or, for numbers, greater
	 * than 0, so 0 or a negative value keeps the default or leaves the field unset.
	 */
	private UamsResource createCryptoResource(UamsCryptoResourceSpec spec) {
		char delim = spec.getDelim();
		String name = spec.getName();
		// make sure the name is prefixed with the crypto type and delimiter
		if (!name.startsWith("<crypto>" + delim))
			name = "<crypto>" + delim + name;
		UamsCryptoResourceImpl crImpl = new UamsCryptoResourceImpl(name, "<crypto>");

		crImpl.setAlgorithmName(defaultAlgorithmName);
		crImpl.setKeyLength(defaultAlgorithmKeysize);
		String alg = spec.getAlgorithmName();
		if (null != alg)
			crImpl.setAlgorithmName(alg);
		alg = spec.getAlgorithmMode();
		if (null != alg)
			crImpl.setAlgorithmMode(alg);
		alg = spec.getAlgorithmPadding();
		if (null != alg)
			crImpl.setAlgorithmPadding(alg);
		long time = spec.getMessageExpiration();
		if (time > 0)
			crImpl.setMessageExpiration(time);
		int size = spec.getKeyLength();
		if (size > 0)
			crImpl.setKeyLength(size);
		time = spec.getKeyExpiration();
		if (time > 0)
			crImpl.setKeyExpiration(time);
		time = spec.getKeyUsageLimit();
		if (time > 0)
			crImpl.setKeyUsageLimit(time);
		size = spec.getKeyHistoryLength();
		if (size > 0)
			crImpl.setKeyHistoryLength(size);
		time = spec.getHeaderAttributes();
		if (time > 0)
			crImpl.setHeaderAttributes(time);
		time = spec.getTrailerAttributes();
		if (time > 0)
			crImpl.setTrailerAttributes(time);
		return crImpl;
	}

	/**
	 * Composes <gui>, container, component type and trimmed component id joined by the delimiter,
	 * e.g. delimiter '/', container main, type button and id ok give <gui>/main/button/ok. Only
	 * the id is checked; container and type are appended as they come.
	 */
	private UamsResource createGuiResource(UamsGuiResourceSpec spec) throws UamsIllegalArgumentException,
			UamsException {
		char delim = spec.getDelim();
		StringBuffer buffer = new StringBuffer("<gui>" + delim);
		buffer.append(spec.getContainer()).append(delim);
		buffer.append(spec.getComponentType()).append(delim);
		String id = spec.getComponentId();
		if (id == null || id.trim().equals("")) {
			throw new UamsIllegalArgumentException("Illegal GUI Component ID.");
		}
		buffer.append(id.trim());
		return new UamsResourceImpl(buffer.toString(), "<gui>");
	}

	/**
	 * Both the backend name and the resource must be non-null; the resource object is passed on as
	 * is.
	 */
	private UamsResource createMultiBackendResource(UamsMultiBackendResourceSpec spec)
			throws UamsIllegalArgumentException, UamsException {
		if (spec.getBackendName() == null)
			throw new UamsIllegalArgumentException(
					"UamsMultiBackendResourceImpl error: backend name can not be null.");
		if (spec.getResource() == null)
			throw new UamsIllegalArgumentException(
					"UamsMultiBackendResourceImpl error: resource can not be null.");
		return new UamsMultibackendResourceImpl(spec.getBackendName(),
				spec.getResource());
	}

	/**
	 * Composes <url>, protocol, host, port and path joined by the delimiter; one leading delimiter
	 * is stripped from the trimmed path so it is not doubled, e.g. http, h1, 8080 and /app/x with
	 * '/' give <url>/http/h1/8080/app/x.
	 */
	private UamsResource createUrlResource(UamsUrlResourceSpec spec) throws UamsIllegalArgumentException,
			UamsException {
		char delim = spec.getDelim();
		StringBuffer buffer = new StringBuffer("<url>" + delim);
		buffer.append(spec.getProtocol()).append(delim);
		buffer.append(spec.getHostAddress()).append(delim);
		buffer.append(spec.getPort()).append(delim);
		String path = spec.getPath();
		if (path == null || path.trim().equals("")) {
			throw new UamsIllegalArgumentException("Illegal URL path.");
		}
		path = path.trim();
		if (path.charAt(0) == delim)
			path = path.substring(1, path.length());
		buffer.append(path);
		return new UamsResourceImpl(buffer.toString(), "<url>");
	}

	/**
	 * Composes <class>, the trimmed class name and, when non-blank, the trimmed method, e.g.
	 * <class>/pkg.Cls/run with '/'; a blank class name is rejected.
	 */
	private UamsResource createClassResource(UamsClassResourceSpec spec) throws UamsIllegalArgumentException,
			UamsException {
		char delim = spec.getDelim();
		StringBuffer buffer = new StringBuffer("<class>" + delim);
		String name = spec.getClassName();
		if (name == null || name.trim().equals("")) {
			throw new UamsIllegalArgumentException("Illegal class/package name.");
		}
		buffer.append(name.trim());
		String method = spec.getMethod();
		if (method != null && !method.trim().equals("")) {
			buffer.append(delim).append(method.trim());
		}
		return new UamsResourceImpl(buffer.toString(), "<class>");
	}

	/**
	 * Composes <ejb> and the required module name, then appends the EJB name and the method each
	 * only when non-blank, so a method without an EJB name sits directly after the module name, as
	 * in <ejb>/mod/run.
	 */
	private UamsResource createEjbResource(UamsEjbResourceSpec spec) throws UamsIllegalArgumentException,
			UamsException {
		char delim = spec.getDelim();
		StringBuffer buffer = new StringBuffer("<ejb>" + delim);
		String jndiName = spec.getModuleName();
		if (jndiName == null || jndiName.trim().equals("")) {
			throw new UamsIllegalArgumentException("Illegal EJB JNDI name.");
		}
		buffer.append(jndiName.trim());
		String name = spec.getEjbName();
		if (name != null && !name.trim().equals("")) {
			buffer.append(delim).append(name.trim());
		}
		String method = spec.getMethod();
		if (method != null && !method.trim().equals("")) {
			buffer.append(delim).append(method.trim());
		}
		return new UamsResourceImpl(buffer.toString(), "<ejb>");
	}

}
