package com.hp.concl.common;

import java.util.Vector;

/**
 * The options a command was given. Any argument that is not one of the command's options prints
 * the usage and exits with status 1.
 */
public class CommandLine
{
   private Vector found = new Vector();

   public CommandLine(String[] args, String[] options, String usage)
   {
      for (int i = 0; i < args.length; i++) {
	 boolean known = false;
	 for (int j = 0; j < options.length; j++) {
	    known |= args[i].equals(options[j]);
	 }
	 if (!known) {
	    System.out.println(usage);
	    System.exit(1);
	 }
	 found.addElement(args[i]);
      }
   }

   public boolean optionFound(String option)
   {
      return found.contains(option);
   }
}
