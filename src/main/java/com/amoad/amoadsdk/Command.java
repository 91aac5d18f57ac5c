/*
 * Names the actions a command string can request, and create maps any unmatched or null name to
 * Unknown.
 */
package com.amoad.amoadsdk;

enum Command {

    	 close,
	     dialog,
	     reload,
	     toast,
         /** 拡張コード リサイズ */
	     resize,
         ad,
         wall,
	     Unknown;

	    static Command create(final String name) {
	        Command retval;
	        try {
	            // valueOf throws for a name that matches no constant and for null; both cases are
	            // caught and become Unknown.
	            retval = Command.valueOf(name);
	        } catch (Throwable e) {
	            retval = Unknown;
	        }
	        return retval;
	    }

}
