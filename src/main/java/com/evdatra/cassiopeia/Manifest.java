/*
 * Exposes the app's custom permission name as a compile-time constant string.
 */
package com.evdatra.cassiopeia;

public final class Manifest { 
    public static final class permission {
        public static final String cassiopeia="getui.permission.GetuiService.com.parsec.cassiopeia";
    }
}
