package com.hp.concl.common;

/**
 * A delete statement, run on several nodes at once.
 */
public class DeleteOperation extends Operation
{
   public DeleteOperation(String statement)
   {
      super(statement);
   }
}
