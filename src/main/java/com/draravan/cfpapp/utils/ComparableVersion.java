package com.draravan.cfpapp.utils;

/**
 * An app version with Maven's ordering (e.g. "10.1.0" > "10.0.12", "1.0" == "1.0.0",
 * "1.0-beta" < "1.0"), from org.apache.maven:maven-artifact.
 */
public class ComparableVersion extends org.apache.maven.artifact.versioning.ComparableVersion {

    public ComparableVersion(String version) {
        super(version);
    }
}
