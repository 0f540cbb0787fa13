// Stand-in for PermissionsDispatcher 3.x: GrantableRequest, a pending action run once its permission is granted (the served 4.9.2 AAR ships only PermissionUtils).
package permissions.dispatcher;

public interface GrantableRequest {
    void grant();
}
