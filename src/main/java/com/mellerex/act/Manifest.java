/*
 * Defines the permission string that the app's download broadcast receivers require.
 */
package com.mellerex.act;

public final class Manifest
{

    public final static class permission
    {
        public final static String JPUSH_MESSAGE="com.mellerex.act.permission.JPUSH_MESSAGE";
    }
}
