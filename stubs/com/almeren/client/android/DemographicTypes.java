// Stand-in for the bundled analytics library's DemographicTypes: the demographic value names.
package com.almeren.client.android;

class DemographicTypes {

    enum Gender {
        MALE,
        FEMALE
    }
}
