/*
 * Holds a shared ClientBuilder, created once with argument 1 in the static initializer.
 */
package signin;

import auth.ClientBuilder;

import com.google.android.gms.common.api.Scope;

public abstract class SignInScopes
{
    public static final ClientBuilder SCOPE_FACTORY;

    static {
        SCOPE_FACTORY = new ClientBuilder(1);
        new Scope("profile", 1);
        new Scope("email", 1);
    }
}
