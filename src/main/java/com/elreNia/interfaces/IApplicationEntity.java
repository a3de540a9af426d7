/*
 * Holds two separate lists of Application objects, one for user apps and one for system apps, each
 * with its own setter and getter.
 */
package com.elreNia.interfaces;

import com.elreNia.base.Application;

import java.util.ArrayList;

public interface IApplicationEntity {

    void setUserApplications(ArrayList<Application> userApplications);
    ArrayList<Application> getUserApplications();
    void setSystemApplications(ArrayList<Application> systemApplications);
    ArrayList<Application> getSystemApplications();
}
