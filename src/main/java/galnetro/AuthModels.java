/*
 * Groups TokenResponse, a public-field holder for access and refresh tokens, type and user id.
 */
package galnetro;

public class AuthModels {
    public static class TokenResponse {
        public String accessToken;
        public String refreshToken;
        public String tokenType;
        public String userId;
    }
}
