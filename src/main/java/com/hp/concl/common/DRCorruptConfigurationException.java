package com.hp.concl.common;

/**
 * The continental cluster objects on a node do not fit together.
 */
public class DRCorruptConfigurationException extends Exception
{
   public DRCorruptConfigurationException(String message)
   {
      super(message);
   }
}
