package ralravan.fleetcommander;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Generated from the app manifest; change the permission there, not here.
     */
    public final static String MAPS_RECEIVE="ralravan.fleetcommander.permission.MAPS_RECEIVE";
  }
}
