/*
 * Relative endpoint paths, all under authen/ and without a leading slash, shared by the auth
 * requests and the tests.
 */
package galnetro;

public class AuthUrls {
    public static final String appKeyUrl = "authen/app";
    public static final String signInUrl = "authen/signin";
    public static final String signUpUrl = "authen/signup";
    public static final String forgotPasswordUrl = "authen/forgot";
    public static final String resetPasswordUrl = "authen/reset";
    public static final String verifyCodeUrl = "authen/verify";
    public static final String bearerAuthUrl = "authen/bearer";
    public static final String bearerAuthUpdateUrl = "authen/user";
    public static final String tokenGrantUrl = "authen/token";
}
