/*
 * Checked exception type that adds no members of its own.
 */
package com.drabezo.mobileapp.exceptions;

public class DrabeZoSyncException extends Exception
{

    private static final long serialVersionUID = -8108955571592920836L;

}
