package cn.mellerex.framework.android.common;

/**
 * Base of the app's constants class. The framework itself defines none.
 */
public class Consts {

}
