/*
 * Holds login credentials plus optional log-in-as company and user, and chooses which names take
 * effect. The effective names prefer the log-in-as values whenever those are non-empty.
 */
package pl.cysavo.tools.network;

import android.text.TextUtils;

import java.io.Serializable;

import pl.cysavo.reflect.FieldCopier;

public class LoginModel implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String CompanyString;
    public String UserString;
    public String Password;
    public String LoginAsCompany;
    public String LoginAsUser;

    public String Company;
    public String User;

    /**
     * The company and user values go into both the *String fields and Company and User.
     */
    public LoginModel(String company, String user, String password, String loginAsCompany, String loginAsUser)
    {
        this.CompanyString = company;
        this.Company = company;
        this.UserString = user;
        this.User = user;
        this.Password = password;
        this.LoginAsCompany = loginAsCompany;
        this.LoginAsUser = loginAsUser;
    }

    public LoginModel(LoginModel data)
    {
        FieldCopier.copyFields(data, this, LoginModel.class);
    }

    public String getFinalCompanyName()
    {
        // An empty or null LoginAsCompany falls back to Company, for example "" with Company "X"
        // gives "X".
        return (!TextUtils.isEmpty(LoginAsCompany)) ? LoginAsCompany : Company;
    }

    public String getFinalUserName()
    {
        return (!TextUtils.isEmpty(LoginAsUser)) ? LoginAsUser : User;
    }

    public boolean isEmpty()
    {
        // True when any one of Company, User or Password is null or empty; the log-in-as fields
        // are not checked.
        return TextUtils.isEmpty(Company) || TextUtils.isEmpty(User) || TextUtils.isEmpty(Password);
    }

    @Override
    public String toString()
    {
        // Password and the *String fields are left out of this text.
        return "LoginModel{" + "Company='" + Company + '\'' + ", User='" + User + '\'' + ", LoginAsCompany='" + LoginAsCompany + '\'' + ", LoginAsUser='" + LoginAsUser + '\'' + '}';
    }
}
