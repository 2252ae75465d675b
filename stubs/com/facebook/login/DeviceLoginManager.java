// Stand-in for the Facebook SDK (com.facebook:facebook-login): a sign-in service, not rebuilt here.
package com.facebook.login;

public class DeviceLoginManager extends LoginManager {
}
