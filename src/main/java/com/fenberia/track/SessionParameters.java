/*
 * Holds two string maps, callback parameters and partner parameters, with value equality, a
 * matching hash and a copy method. equals and hashCode read the same two fields, so equal
 * instances always hash alike.
 */
package com.fenberia.track;

import com.fenberia.core.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class SessionParameters {
    Map<String, String> callbackParameters;
    Map<String, String> partnerParameters;

    @Override
    public boolean equals(Object parametersTwo) {
        if (parametersTwo == this) {
            return true;
        }
        if (parametersTwo == null) {
            return false;
        }
        if (getClass() != parametersTwo.getClass()) {
            return false;
        }
        SessionParameters that = (SessionParameters) parametersTwo;
        if (!Utils.equalObject(this.callbackParameters, that.callbackParameters)) {
            return false;
        }
        if (!Utils.equalObject(this.partnerParameters, that.partnerParameters)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The standard 17/37 combination runs over the same two fields that equals compares, which
        // keeps equal objects on equal hashes.
        int hash = 17;

        hash = 37 * hash + Utils.hashObject(callbackParameters);
        hash = 37 * hash + Utils.hashObject(partnerParameters);

        return hash;
    }

    /**
     * New HashMaps are built so later puts on the copy leave this instance's maps untouched. A
     * null map stays null in the copy, and the String entries need no further copying.
     */
    public SessionParameters deepCopy() {
        SessionParameters sessionParameters = new SessionParameters();
        if (callbackParameters != null) {
            sessionParameters.callbackParameters = new HashMap<String, String>(callbackParameters);
        }
        if (partnerParameters != null) {
            sessionParameters.partnerParameters = new HashMap<String, String>(partnerParameters);
        }
        return sessionParameters;
    }
}
