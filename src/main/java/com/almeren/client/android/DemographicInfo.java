package com.almeren.client.android;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Demographic info. Converted for JSON.
 */
class DemographicInfo
        implements JsonConvertible {

    public DemographicInfo() {
    }

    /**
     * Parses DemographicInfo from {@code Map<String, String>}.
     *
     * @param demoMap holds Demographic info
     *
     * @return DemographicInfo filled with the recognized entries
     */
    public static DemographicInfo fromMap(HashMap<String, String> demoMap) {
        // Unknown keys are ignored. A value that fails to parse is logged and skipped, and the
        // other entries are still applied.
        DemographicInfo demographicInfo = new DemographicInfo();
        for (Map.Entry<String, String> entry : demoMap.entrySet()) {
            try {
                if (entry.getKey().equals("provider")) {
                    demographicInfo.setProvider(entry.getValue());
                } else if (entry.getKey().equals("age")) {
                    // Integer.valueOf throws on "", "12.5" or null. The catch below handles it.
                    demographicInfo.setAge(Integer.valueOf(entry.getValue()).intValue());
                } else if (entry.getKey().equals("gender")) {
                    // Enum names must match exactly, so "MALE" is accepted but "male" is not.
                    demographicInfo.setGender(DemographicTypes.Gender.valueOf(entry.getValue()));
                } else if (entry.getKey().equals("firstName")) {
                    demographicInfo.setFirstName(entry.getValue());
                } else if (entry.getKey().equals("lastName")) {
                    demographicInfo.setLastName(entry.getValue());
                } else if (entry.getKey().equals("zip")) {
                    demographicInfo.setZip(entry.getValue());
                } else if (entry.getKey().equals("education")) {
                    demographicInfo.setEducation(Education.valueOf(entry.getValue()));
                } else if (entry.getKey().equals("income")) {
                    demographicInfo.setIncome(Income.valueOf(entry.getValue()));
                } else if (entry.getKey().equals("ethnicity")) {
                    demographicInfo.setEthnicity(Ethnicity.valueOf(entry.getValue()));
                } else if (entry.getKey().equals("relationshipStatus")) {
                    demographicInfo.setRelationshipStatus(RelationshipStatus.valueOf(entry.getValue()));
                } else if (entry.getKey().equals("children")) {
                    // children is kept as an Integer, so it stays null when the key is absent or
                    // unparseable.
                    demographicInfo.setChildren(Integer.valueOf(entry.getValue()));
                } else if (entry.getKey().equals("attribute")) {
                    demographicInfo.setAttribute(entry.getValue());
                }
            } catch (Exception ex) {
                // This also catches a null key, because entry.getKey().equals throws before any
                // branch matches.
                Logger.warn(
                        "PlacedAgent",
                        String.format("Error setting Demographic - %s", entry.getKey()));
            }
        }
        return demographicInfo;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        // Stays true only if no field was written, so an unset object serializes to null rather
        // than "{}".
        boolean isEmpty = true;

        try {
            //Provider
            if (getProvider() != null) {
                jsonObject.put("provider", getProvider());
                isEmpty = false;
            }
            //Age
            if (getAge() > 0) {
                jsonObject.put("age", getAge());
                isEmpty = false;
            }
            //Gender
            if (getGender() != null) {
                jsonObject.put("gender", getGender().toString());
                isEmpty = false;
            }
            //FirstName
            if (getFirstName() != null) {
                jsonObject.put("firstName", getFirstName().toString());
                isEmpty = false;
            }
            //LastName
            if (getLastName() != null) {
                jsonObject.put("lastName", getLastName().toString());
                isEmpty = false;
            }
            //Zip
            if (getZip() != null) {
                jsonObject.put("zip", getZip().toString());
                isEmpty = false;
            }
            //Education
            if (getEducation() != null) {
                jsonObject.put("education", getEducation().toString());
                isEmpty = false;
            }
            //Income
            if (getIncome() != null) {
                jsonObject.put("income", getIncome().toString());
                isEmpty = false;
            }
            //Ethnicity
            if (getEthnicity() != null) {
                jsonObject.put("ethnicity", getEthnicity().toString());
                isEmpty = false;
            }
            //RelationshipStatus
            if (getRelationshipStatus() != null) {
                jsonObject.put("relationshipStatus", getRelationshipStatus().toString());
                isEmpty = false;
            }
            //Children
            if (getChildren() != null && getChildren() > -1) {
                jsonObject.put("children", getChildren());
                isEmpty = false;
            }
            //Attribute
            if (getAttributesJson() != null) {
                jsonObject.put("attribute", getAttributesJson());
                isEmpty = false;
            }

        } catch (JSONException sje) {
            Logger.error("PlacedAgent", "Failed to convert Demographic to JSON. ", sje);
            // the fields put before the failure are still returned
            isEmpty = false;
        }

        // A partial object is still returned after a JSON failure because the catch clears
        // isEmpty.
        return isEmpty ? null : jsonObject.toString();
    }

    /**
     * These constant names are the wire values. toJson writes them with toString and fromMap reads
     * them with valueOf, so renaming a constant changes both.
     */
    public enum Ethnicity {
        UNSPECIFIED,
        CAUCASIAN,
        AFRICAN_AMERICAN,
        ASIAN,
        HISPANIC,
        OTHER
    }

    /**
     * These names are sent and parsed as they are written, the same as Ethnicity.
     */
    public enum RelationshipStatus {
        UNSPECIFIED,
        SINGLE,
        IN_A_RELATIONSHIP,
        MARRIED,
        DIVORCED
    }

    /**
     * These names are sent and parsed as they are written, the same as Ethnicity.
     */
    public enum Income {
        UNSPECIFIED,
        UNDER_25K,
        BETWEEN_25K_50K,
        BETWEEN_50K_75K,
        BETWEEN_75K_100K,
        BETWEEN_100K_150K,
        BETWEEN_150K_200K,
        OVER_200K
    }

    /**
     * These names are sent and parsed as they are written, the same as Ethnicity.
     */
    public enum Education {
        UNSPECIFIED,
        NO_COLLEGE,
        COLLEGE,
        GRADUATE_DEGREE,
        POST_GRADUATE
    }

    private String provider;
    private int age;
    private DemographicTypes.Gender gender;
    private String firstName; //first name
    private String lastName; //last name
    private String zip; //zip code
    private Education education; //Education
    private Income income; //Income
    private Ethnicity ethnicity; //Ethnicity
    private RelationshipStatus relationshipStatus; //Relationship Status
    private Integer children; //Children
    private List<Attribute> attributes;

    public void setAge(int age) {
        this.age = age;
    }

    public void setIncome(Income income) {
        this.income = income;
    }

    public void setEthnicity(Ethnicity ethnicity) {
        this.ethnicity = ethnicity;
    }

    public void setRelationshipStatus(RelationshipStatus relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    public void setEducation(Education education) {
        this.education = education;
    }

    public void setGender(DemographicTypes.Gender gender) {
        this.gender = gender;
    }

    public void setChildren(Integer children) {
        this.children = children;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Boxes the primitive field, so this never returns null.
     */
    public Integer getAge() {
        return age;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public DemographicTypes.Gender getGender() {
        return gender;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Replaces the whole attribute list rather than adding to it.
     */
    public void setAttribute(String attribute) {
        this.setAttributes(Attribute.listFromString(attribute));
    }

    public String getZip() {
        return zip;
    }

    public Education getEducation() {
        return education;
    }

    public Income getIncome() {
        return income;
    }

    public RelationshipStatus getRelationshipStatus() {
        return relationshipStatus;
    }

    public Integer getChildren() {
        return children;
    }

    public String getLastName() {
        return lastName;
    }

    public Ethnicity getEthnicity() {
        return ethnicity;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public JSONArray getAttributesJson() {
        return Attribute.toJsonArray(getAttributes());
    }
}
