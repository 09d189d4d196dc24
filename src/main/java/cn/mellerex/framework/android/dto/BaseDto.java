/*
 * Common supertype that makes every bean Serializable, with a fixed serialVersionUID.
 */
package cn.mellerex.framework.android.dto;

import java.io.Serializable;

/**
 * Base of the beans. Serializable, so beans can be cached and passed in intents. It has no fields,
 * because ORMLite also reads the fields of superclasses.
 */
public class BaseDto implements Serializable {

	private static final long serialVersionUID = 1L;

}
