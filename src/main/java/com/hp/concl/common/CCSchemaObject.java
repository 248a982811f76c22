package com.hp.concl.common;

/**
 * The object manager classes that hold a continental cluster configuration.
 */
public class CCSchemaObject
{
   // The classes cmapplyconcl writes, in the order it deletes them.
   private static final String schemaClassNames[] = {
      "DRContinentalCluster",
      "DRContinentalClusterClusterContainment",
      "DRClusterCommunicationPathConnection",
      "DRPackageRecoveryGroup",
      "DRContinentalClusterPackageRecoveryGroupContainment",
      "DRPackageRecoveryGroupPackageConnection",
      "DRClusterRecoveryConnection",
      "DRPackageReplicationConnection",
      "DRPackageDataDependencyConnection",
      "DRSentryPackageConnection",
      "DRContinentalClusterWatchRequestContainment",
      "DRClusterStatusWatchRequest",
      "DRNotificationMessage",
      "DRStatusTimeoutCondition",
      "DRStatusChangeCondition",
      "DRWatchConditionContainment",
      "DRConditionNotificationConnection",
      "DROptions"
   };

   public static String[] getSchemaClassNames()
   {
      return schemaClassNames.clone();
   }
}
