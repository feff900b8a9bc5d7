/*
 * Checks an incoming new-order JSON request in stages and maps it to
 * NewOrderImplementationRequest. checkRequiredField walks the raw Gson tree through customer,
 * customerAccount, billingAccount, userAccount, pod, elec and the contract prices. At the first
 * missing or out-of-list value it throws a NewOrderException with a coded French message. It then
 * binds the same text with Gson and passes the model to checkFormat, which runs per-field format
 * checks held by the model classes. checkContractOptionsAndPrices and checkElecControls apply
 * business rules to an already bound request or Elec block, and checkEmptyList wraps a
 * null-or-empty test; every check stops at the first failure and the class keeps no state between
 * calls.
 */
package com.cytemex.neworder.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cytemex.neworder.exception.NewOrderException;
import com.cytemex.neworder.model.Elec;
import com.cytemex.neworder.model.NewOrderImplementationRequest;
import com.cytemex.neworder.model.Option;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.cyberix.commons.utils.StringUtils;

/**
 * Every failure surfaces as NewOrderException, which is thrown from inside forEach lambdas without
 * a throws clause and so is unchecked; ParseException is the only checked exception met here, and
 * it is caught where it arises.
 */
public class NewOrderValidator {

    /**
     * @param params parameter to verify
     * @return pojo object
     */
    public static NewOrderImplementationRequest checkRequiredField(String params) {
        // Parses the raw text into a Gson tree for the structural pass; the same text is bound to
        // the model again at the end. Malformed JSON fails here with Gson's JsonSyntaxException,
        // and a root that is not an object fails with IllegalStateException from getAsJsonObject,
        // neither of which is a NewOrderException.
        JsonObject jsonObject = new JsonParser().parse(params).getAsJsonObject();
        // Stays empty unless customer.company is sent; it then becomes the prefix of the ERROR_015
        // category message and the customer ERROR_040 phone message, so without a company those
        // messages start with an empty name.
        String companyName = "";
        if (jsonObject != null) {

            // codeSeller is read from the root object, not from customer, and is checked before
            // anything else, so a request missing both seller and customer reports only the
            // seller. get returns null for an absent key, which the first operand catches before
            // getAsString runs.
            if (jsonObject.get("codeSeller") == null || StringUtils.isBlank(jsonObject.get("codeSeller").getAsString())) {
                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customer.codeSeller"));
            }
            // The seller code must match one of two fixed values exactly; List.contains uses
            // equals, so a lower-case variant is rejected with ERROR_004.
            if (!List.of("ENDESA", "OBROTO").contains(jsonObject.get("codeSeller").getAsString())) {
                throw new NewOrderException("ERROR_004:Le seller transmis n'existe pas dans le systeme");
            }

            // Both an absent key and an explicit JSON null count as a missing customer; any other
            // non-object value fails at getAsJsonObject just below.
            if (jsonObject.get("customer") == null || jsonObject.get("customer").isJsonNull()) {
                throw new NewOrderException("ERROR_006:%s  Les d\u00e9tails du customer manquants");
            }

            // From here every customer field is read from this node, so customer must be a JSON
            // object.
            JsonObject customerJsonObject = jsonObject.get("customer").getAsJsonObject();
            // The company block is optional, but once present its fields are checked in turn:
            // name, sector presence, sector value, nafCode, category presence, category value. The
            // first failure is the one reported.
            if(customerJsonObject.get("company") != null && !customerJsonObject.get("company").isJsonNull()){
                if (customerJsonObject.get("company").getAsJsonObject().get("companyName") == null || StringUtils.isBlank(customerJsonObject.get("company").getAsJsonObject().get("companyName").getAsString())) {
                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customer.companyName"));
                }else{
                    // Captured only after the blank check passes, so the messages that reuse it
                    // never carry a blank name taken from here.
                    companyName = customerJsonObject.get("company").getAsJsonObject().get("companyName").getAsString();
                }
                if (customerJsonObject.get("company").getAsJsonObject().get("activitySector") == null || StringUtils.isBlank(customerJsonObject.get("company").getAsJsonObject().get("activitySector").getAsString())) {
                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customer.activitySector"));
                }
                // The sector must be one of four fixed codes, matched case-sensitively; the
                // presence check runs first so a blank sector reports ERROR_003 rather than
                // ERROR_001.
                if (!List.of("COLOC", "TERT", "INDUS", "AGRI").contains(customerJsonObject.get("company").getAsJsonObject().get("activitySector").getAsString())) {
                    throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "customer.company.activitySector"));
                }
                if (customerJsonObject.get("company").getAsJsonObject().get("nafCode") == null || StringUtils.isBlank(customerJsonObject.get("company").getAsJsonObject().get("nafCode").getAsString())) {
                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customer.nafCode"));
                }
                if (customerJsonObject.get("company").getAsJsonObject().get("category") == null || StringUtils.isBlank(customerJsonObject.get("company").getAsJsonObject().get("category").getAsString())) {
                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customer.company.category"));
                }
                // An unknown category has its own code, ERROR_015, and names the company instead
                // of a tag: for companyName ABC and category B2X the message begins ERROR_015:ABC
                // followed by the fixed text.
                if (!List.of("B2C", "B2B", "GC", "GC-EXO", "B2B-EXO").contains(customerJsonObject.get("company").getAsJsonObject().get("category").getAsString())) {
                    throw new NewOrderException(String.format("ERROR_015:%s la category du customer n'existe pas dans le syst\u00e8me", companyName));
                }
            }
            

            // The customer address is required and here only its four fields are tested for
            // presence; checkFormat later checks zip code, city and country formats through the
            // bound model, which reads this address without a null test.
            if (customerJsonObject.get("address") == null || customerJsonObject.get("address").isJsonNull())
                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customer.address"));

            if (customerJsonObject.get("address").getAsJsonObject().get("address1") == null || StringUtils.isBlank(customerJsonObject.get("address").getAsJsonObject().get("address1").getAsString())) {
                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customer.address1"));
            }

            if (customerJsonObject.get("address").getAsJsonObject().get("zipCode") == null || StringUtils.isBlank(customerJsonObject.get("address").getAsJsonObject().get("zipCode").getAsString())) {
                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customer.zipCode"));
            }
            if (customerJsonObject.get("address").getAsJsonObject().get("city") == null || StringUtils.isBlank(customerJsonObject.get("address").getAsJsonObject().get("city").getAsString())) {
                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customer.city"));
            }
            if (customerJsonObject.get("address").getAsJsonObject().get("country") == null || StringUtils.isBlank(customerJsonObject.get("address").getAsJsonObject().get("country").getAsString())) {
                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customer.country"));
            }
            
            //InterlocutorController
            // The interlocutor is optional. When it is present, its fields are required in the order
            // title, firstName, lastName, phone. A missing phone uses ERROR_040 with the company name
            // instead of ERROR_003.
            JsonObject interlocutorJsonObject = customerJsonObject.get("interlocutor") != null && !customerJsonObject.get("interlocutor").isJsonNull() ? customerJsonObject.get("interlocutor").getAsJsonObject() : null;
            if(interlocutorJsonObject != null && !interlocutorJsonObject.isJsonNull()){
                if(interlocutorJsonObject.get("title") == null || StringUtils.isBlank(interlocutorJsonObject.get("title").getAsString())){
                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customer.title"));
                }
                if(interlocutorJsonObject.get("firstName") == null || StringUtils.isBlank(interlocutorJsonObject.get("firstName").getAsString())){
                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customer.firstName"));
                }
                if(interlocutorJsonObject.get("lastName") == null || StringUtils.isBlank(interlocutorJsonObject.get("lastName").getAsString())){
                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customer.lastName"));
                }
                if(interlocutorJsonObject.get("phone") == null || StringUtils.isBlank(interlocutorJsonObject.get("phone").getAsString())){
                    // companyName is still empty here when customer.company was not sent, so the
                    // message then carries nothing between the colon and the fixed text.
                    throw new NewOrderException(String.format("ERROR_040:%s le num\u00e9ro de t\u00e9l\u00e9phone est manquant", companyName));
                }
            }

            //ContactController
            if(customerJsonObject.get("contacts") != null && !customerJsonObject.get("contacts").isJsonNull()){
                // Contacts are optional; when sent they must form an array whose elements are
                // objects with a non-blank lastName and email. forEach is left by the first
                // throwing element, so later contacts are not checked.
                JsonArray contactsJsonArray = customerJsonObject.get("contacts").getAsJsonArray();
                contactsJsonArray.forEach(contactJson -> {
                    if(contactJson.getAsJsonObject().get("lastName") == null || StringUtils.isBlank(contactJson.getAsJsonObject().get("lastName").getAsString())){
                        throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customer.contacts.lastName"));
                    }
                    if(contactJson.getAsJsonObject().get("email") == null || StringUtils.isBlank(contactJson.getAsJsonObject().get("email").getAsString())){
                        throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customer.contacts.email"));
                    }
                });
            }
            
            
            // customerAccount is required and must be a JSON array; an absent key or explicit null
            // yields null here and fails with ERROR_003, while an object in its place fails in
            // getAsJsonArray with Gson's IllegalStateException.
            JsonArray customerAccountJsonArray = jsonObject.get("customerAccount") != null && !jsonObject.get("customerAccount").isJsonNull() ? jsonObject.get("customerAccount").getAsJsonArray() : null;
            if(customerAccountJsonArray == null || customerAccountJsonArray.isJsonNull()){
                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customerAccount"));
            }
        // Each customer account is checked in array order; an empty array passes with nothing
        // checked, since forEach then runs no element.
        jsonObject.get("customerAccount").getAsJsonArray().forEach(jsonElement -> {
                // The payer checks apply only when customerAccountParam and its company are both
                // present and non-null; an account whose param lacks a company skips the whole
                // block, even with alternativePayer true.
                if((jsonElement.getAsJsonObject().get("customerAccountParam") != null && !jsonElement.getAsJsonObject().get("customerAccountParam").isJsonNull()) && (jsonElement.getAsJsonObject().get("customerAccountParam").getAsJsonObject().get("company") != null && !jsonElement.getAsJsonObject().get("customerAccountParam").getAsJsonObject().get("company").isJsonNull())){
                    JsonObject customerAccountParamJsonObject = jsonElement.getAsJsonObject().get("customerAccountParam").getAsJsonObject();
                    // alternativePayer must be sent and read as true; an absent key or a false
                    // value skips the payer checks, while the payment and billing checks below
                    // still run.
                    if((jsonElement.getAsJsonObject().get("alternativePayer") != null && Boolean.TRUE.equals(jsonElement.getAsJsonObject().get("alternativePayer").getAsBoolean()))){
                        // Company fields are checked only for a non-empty object; unlike the
                        // customer block, the category here needs only to be non-blank and is not
                        // matched against a list.
                        if(customerAccountParamJsonObject.get("company") != null && customerAccountParamJsonObject.get("company").getAsJsonObject().size() > 0) {
                            if (customerAccountParamJsonObject.get("company").getAsJsonObject().get("companyName") == null || StringUtils.isBlank(customerAccountParamJsonObject.get("company").getAsJsonObject().get("companyName").getAsString())) {
                                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customerAccount.companyName"));
                            }
                            
                            if (customerAccountParamJsonObject.get("company").getAsJsonObject().get("activitySector") == null || StringUtils.isBlank(customerAccountParamJsonObject.get("company").getAsJsonObject().get("activitySector").getAsString())) {
                                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customerAccount.activitySector"));
                            }
                            if (!List.of("COLOC", "TERT", "INDUS", "AGRI").contains(customerAccountParamJsonObject.get("company").getAsJsonObject().get("activitySector").getAsString())) {
                                throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "customerAccount.activitySector"));
                            }
                            if (customerAccountParamJsonObject.get("company").getAsJsonObject().get("nafCode") == null || StringUtils.isBlank(customerAccountParamJsonObject.get("company").getAsJsonObject().get("nafCode").getAsString())) {
                                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customerAccount.nafCode"));
                            }
                            if (customerAccountParamJsonObject.get("company").getAsJsonObject().get("category") == null || StringUtils.isBlank(customerAccountParamJsonObject.get("company").getAsJsonObject().get("category").getAsString())) {
                                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customerAccount.category"));
                            }
                        }
                        // For an alternative payer the address and an interlocutor with all four
                        // of its fields become mandatory, unlike at customer level where the
                        // interlocutor is optional.
                        if (customerAccountParamJsonObject.get("address") == null || customerAccountParamJsonObject.get("address").isJsonNull()) {
                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customerAccount.address"));
                        }
                        if (customerAccountParamJsonObject.get("address").getAsJsonObject().get("address1") == null || StringUtils.isBlank(customerAccountParamJsonObject.get("address").getAsJsonObject().get("address1").getAsString())) {
                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customerAccount.address1"));
                        }
                        if (customerAccountParamJsonObject.get("address").getAsJsonObject().get("zipCode") == null || StringUtils.isBlank(customerAccountParamJsonObject.get("address").getAsJsonObject().get("zipCode").getAsString())) {
                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customerAccount.zipCode"));
                        }
                        if (customerAccountParamJsonObject.get("address").getAsJsonObject().get("city") == null || StringUtils.isBlank(customerAccountParamJsonObject.get("address").getAsJsonObject().get("city").getAsString())) {
                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customerAccount.city"));
                        }
                        if (customerAccountParamJsonObject.get("address").getAsJsonObject().get("country") == null || StringUtils.isBlank(customerAccountParamJsonObject.get("address").getAsJsonObject().get("country").getAsString())) {
                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customerAccount.country"));
                        }
                        if (customerAccountParamJsonObject.get("interlocutor") == null || customerAccountParamJsonObject.get("interlocutor").isJsonNull()) {
                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customerAccount.interlocutor"));
                        }
                        if (customerAccountParamJsonObject.get("interlocutor").getAsJsonObject().get("title") == null || StringUtils.isBlank(customerAccountParamJsonObject.get("interlocutor").getAsJsonObject().get("title").getAsString())) {
                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customerAccount.title"));
                        }
                        if (customerAccountParamJsonObject.get("interlocutor").getAsJsonObject().get("firstName") == null || StringUtils.isBlank(customerAccountParamJsonObject.get("interlocutor").getAsJsonObject().get("firstName").getAsString())) {
                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customerAccount.firstName"));
                        }
                        if (customerAccountParamJsonObject.get("interlocutor").getAsJsonObject().get("lastName") == null || StringUtils.isBlank(customerAccountParamJsonObject.get("interlocutor").getAsJsonObject().get("lastName").getAsString())) {
                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customerAccount.lastName"));
                        }
                        if (customerAccountParamJsonObject.get("interlocutor").getAsJsonObject().get("phone") == null || StringUtils.isBlank(customerAccountParamJsonObject.get("interlocutor").getAsJsonObject().get("phone").getAsString())) {
                            throw new NewOrderException(String.format("ERROR_040:%s le num\u00e9ro de t\u00e9l\u00e9phone est manquant", customerAccountParamJsonObject.get("company").getAsJsonObject().get("companyName")));
                        }
                    }
                    
                }
                //PaymentDetailsController
                if (jsonElement.getAsJsonObject().get("paymentDetails") != null && !jsonElement.getAsJsonObject().get("paymentDetails").isJsonNull()) {
                    // paymentDetails is optional per account; when sent, its type must be present
                    // and one of four fixed values, with presence tested first so a blank type
                    // reports ERROR_003.
                    if (jsonElement.getAsJsonObject().get("paymentDetails").getAsJsonObject().get("type") == null || StringUtils.isBlank(jsonElement.getAsJsonObject().get("paymentDetails").getAsJsonObject().get("type").getAsString())) {
                        throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customerAccount.paymentDetails.type"));
                    }
                    if(!List.of("DIRECTDEBIT", "CHECK", "WIRETRANSFER", "CARD").contains(jsonElement.getAsJsonObject().get("paymentDetails").getAsJsonObject().get("type").getAsString())) {
                        throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "customerAccount.paymentDetails.type"));
                    }
                }

                // billingAccount is required on every customer account; the else branch at the end
                // of this lambda reports it as missing, and a present value must be an array.
                if(jsonElement.getAsJsonObject().get("billingAccount") != null && !jsonElement.getAsJsonObject().get("billingAccount").isJsonNull()){
                    JsonArray billingAccountJsonArray = jsonElement.getAsJsonObject().get("billingAccount").getAsJsonArray();
                        billingAccountJsonArray.forEach(billingAccountJson -> {
                        // A billingAccountParam with at least one key enables the recipient
                        // checks; an empty object is treated like an absent one.
                        if(billingAccountJson.getAsJsonObject().get("billingAccountParam") != null && billingAccountJson.getAsJsonObject().get("billingAccountParam").getAsJsonObject().size() > 0) {
                            JsonObject billingAccountParamJsonObject = billingAccountJson.getAsJsonObject().get("billingAccountParam").getAsJsonObject();
                            // Only an explicit alternativeRecipient of true makes address and
                            // interlocutor mandatory here; the company stays optional.
                            if((billingAccountJson.getAsJsonObject().get("alternativeRecipient") != null && Boolean.TRUE.equals(billingAccountJson.getAsJsonObject().get("alternativeRecipient").getAsBoolean()))){
                                // CompanyController
                                if (billingAccountParamJsonObject.get("company") != null && !billingAccountParamJsonObject.get("company").isJsonNull()) {
                                    // When a company is given, its name, a sector from the fixed
                                    // list, nafCode and a non-blank category are required, the
                                    // same set as for an alternative payer.
                                    if (billingAccountParamJsonObject.get("company").getAsJsonObject().get("companyName") == null || StringUtils.isBlank(billingAccountParamJsonObject.get("company").getAsJsonObject().get("companyName").getAsString())) {
                                        throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "billingAccount.companyName"));
                                    }
                                    if (billingAccountParamJsonObject.get("company").getAsJsonObject().get("activitySector") == null || StringUtils.isBlank(billingAccountParamJsonObject.get("company").getAsJsonObject().get("activitySector").getAsString())) {
                                        throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "billingAccount.activitySector"));
                                    }
                                    if (!List.of("COLOC", "TERT", "INDUS", "AGRI").contains(billingAccountParamJsonObject.get("company").getAsJsonObject().get("activitySector").getAsString())) {
                                        throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "billingAccount.activitySector"));
                                    }
                                    if (billingAccountParamJsonObject.get("company").getAsJsonObject().get("nafCode") == null || StringUtils.isBlank(billingAccountParamJsonObject.get("company").getAsJsonObject().get("nafCode").getAsString())) {
                                        throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "billingAccount.nafCode"));
                                    }
                                    if (billingAccountParamJsonObject.get("company").getAsJsonObject().get("category") == null || StringUtils.isBlank(billingAccountParamJsonObject.get("company").getAsJsonObject().get("category").getAsString())) {
                                        throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "billingAccount.category"));
                                    }
                                }
                                //AddressController
                                if (billingAccountParamJsonObject.get("address") == null || billingAccountParamJsonObject.get("address").isJsonNull()) {
                                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "billingAccount.address"));
                                }
                                if (billingAccountParamJsonObject.get("address").getAsJsonObject().get("address1") == null || StringUtils.isBlank(billingAccountParamJsonObject.get("address").getAsJsonObject().get("address1").getAsString())) {
                                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "billingAccount.address1"));
                                }
                                if (billingAccountParamJsonObject.get("address").getAsJsonObject().get("zipCode") == null || StringUtils.isBlank(billingAccountParamJsonObject.get("address").getAsJsonObject().get("zipCode").getAsString())) {
                                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "billingAccount.zipCode"));
                                }
                                if (billingAccountParamJsonObject.get("address").getAsJsonObject().get("city") == null || StringUtils.isBlank(billingAccountParamJsonObject.get("address").getAsJsonObject().get("city").getAsString())) {
                                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "billingAccount.city"));
                                }
                                if (billingAccountParamJsonObject.get("address").getAsJsonObject().get("country") == null || StringUtils.isBlank(billingAccountParamJsonObject.get("address").getAsJsonObject().get("country").getAsString())) {
                                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "billingAccount.country"));
                                }
                                //InterlocutorController
                                if (billingAccountParamJsonObject.get("interlocutor") == null || billingAccountParamJsonObject.get("interlocutor").isJsonNull()) {
                                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "billingAccount.interlocutor"));
                                }
                                if (billingAccountParamJsonObject.get("interlocutor").getAsJsonObject().get("title") == null || StringUtils.isBlank(billingAccountParamJsonObject.get("interlocutor").getAsJsonObject().get("title").getAsString())) {
                                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "billingAccount.title"));
                                }
                                if (billingAccountParamJsonObject.get("interlocutor").getAsJsonObject().get("firstName") == null || StringUtils.isBlank(billingAccountParamJsonObject.get("interlocutor").getAsJsonObject().get("firstName").getAsString())) {
                                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "billingAccount.firstName"));
                                }
                                if (billingAccountParamJsonObject.get("interlocutor").getAsJsonObject().get("lastName") == null || StringUtils.isBlank(billingAccountParamJsonObject.get("interlocutor").getAsJsonObject().get("lastName").getAsString())) {
                                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "billingAccount.lastName"));
                                }
                                if (billingAccountParamJsonObject.get("interlocutor").getAsJsonObject().get("phone") == null || StringUtils.isBlank(billingAccountParamJsonObject.get("interlocutor").getAsJsonObject().get("phone").getAsString())) {
                                    // The company is optional here: without it the message starts with an empty name.
                                    throw new NewOrderException(String.format("ERROR_040:%s le num\u00e9ro de t\u00e9l\u00e9phone est manquant", billingAccountParamJsonObject.get("company") != null && !billingAccountParamJsonObject.get("company").isJsonNull() ? billingAccountParamJsonObject.get("company").getAsJsonObject().get("companyName").getAsString() : ""));
                                }
                            }
                            }
                            //UserAccountController
                            if(billingAccountJson.getAsJsonObject().get("userAccount") != null && !billingAccountJson.getAsJsonObject().get("userAccount").isJsonNull()) {
                                // Each billing account needs a userAccount array; every entry is
                                // checked first for its param, then for its pod.
                                JsonArray userAccountJsonArray = billingAccountJson.getAsJsonObject().get("userAccount").getAsJsonArray();
                                userAccountJsonArray.forEach(userAccountJson -> {
                                    // A userAccountParam with at least one key makes
                                    // company.activitySector and a full interlocutor mandatory; an
                                    // empty or absent param skips both, but the pod checks below
                                    // still run.
                                    if (userAccountJson.getAsJsonObject().get("userAccountParam") != null && userAccountJson.getAsJsonObject().get("userAccountParam").getAsJsonObject().size() > 0) {
                                        JsonObject userAccountParam = userAccountJson.getAsJsonObject().get("userAccountParam").getAsJsonObject();
                                        //CompanyController
                                        // A missing company counts as a missing sector.
                                        if (userAccountParam.get("company") == null || userAccountParam.get("company").isJsonNull() || userAccountParam.get("company").getAsJsonObject().get("activitySector") == null || StringUtils.isBlank(userAccountParam.get("company").getAsJsonObject().get("activitySector").getAsString())) {
                                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "userAccount.activitySector"));
                                        }
                                        // Reached only when the sector is present and non-blank,
                                        // so this compares a real string against the four sector
                                        // codes.
                                        if (!List.of("COLOC", "TERT", "INDUS", "AGRI").contains(userAccountParam.get("company").getAsJsonObject().get("activitySector").getAsString())) {
                                            throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "userAccount.activitySector"));
                                        }

                                        //InterlocutorController
                                        if (userAccountParam.get("interlocutor") == null || userAccountParam.get("interlocutor").isJsonNull()) {
                                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "userAccount.interlocutor"));
                                        }
                                        if (userAccountParam.get("interlocutor").getAsJsonObject().get("title") == null || StringUtils.isBlank(userAccountParam.get("interlocutor").getAsJsonObject().get("title").getAsString())) {
                                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "userAccount.title"));
                                        }
                                        // firstName, lastName and phone also test isJsonNull, so
                                        // an explicit JSON null is reported as missing instead of
                                        // reaching getAsString. A missing phone here uses
                                        // ERROR_003 with the userAccount.phone tag, not ERROR_040.
                                        if (userAccountParam.get("interlocutor").getAsJsonObject().get("firstName") == null || userAccountParam.get("interlocutor").getAsJsonObject().get("firstName").isJsonNull() || StringUtils.isBlank(userAccountParam.get("interlocutor").getAsJsonObject().get("firstName").getAsString())) {
                                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "userAccount.firstName"));
                                        }
                                        if (userAccountParam.get("interlocutor").getAsJsonObject().get("lastName") == null || userAccountParam.get("interlocutor").getAsJsonObject().get("lastName").isJsonNull() || StringUtils.isBlank(userAccountParam.get("interlocutor").getAsJsonObject().get("lastName").getAsString())) {
                                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "userAccount.lastName"));
                                        }
                                        if (userAccountParam.get("interlocutor").getAsJsonObject().get("phone") == null || userAccountParam.get("interlocutor").getAsJsonObject().get("phone").isJsonNull() || StringUtils.isBlank(userAccountParam.get("interlocutor").getAsJsonObject().get("phone").getAsString())) {
                                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "userAccount.phone"));
                                        }
                                    }
                                    //PodController
                                    if (userAccountJson.getAsJsonObject().get("pod") != null && userAccountJson.getAsJsonObject().get("pod").getAsJsonObject().size() > 0) {
                                        JsonObject podJsonObject = userAccountJson.getAsJsonObject().get("pod").getAsJsonObject();
                                        // podParam is mandatory once the pod has any key, so a pod
                                        // carrying only an elec block fails here with
                                        // pod.podParam.
                                        if (podJsonObject.get("podParam") == null || podJsonObject.get("podParam").isJsonNull()) {
                                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "pod.podParam"));
                                        }
                                        JsonObject podParamJsonObject = podJsonObject.get("podParam").getAsJsonObject();
                                        // energyType also tests isJsonNull, so an explicit null is
                                        // reported as missing; the value test that follows only
                                        // sees a non-blank string.
                                        if (podParamJsonObject.get("energyType") == null || podParamJsonObject.get("energyType").isJsonNull() || StringUtils.isBlank(podParamJsonObject.get("energyType").getAsString())) {
                                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "pod.energyType"));
                                        }
                                        // ELEC is the only accepted energy type, so any other
                                        // non-blank value, a lower-case elec included, fails with
                                        // ERROR_001.
                                        if (!"ELEC".equals(podParamJsonObject.get("energyType").getAsString())) {
                                            throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "pod.energyType"));
                                        }

                                        // podNumber must be non-blank; it is reused below as the
                                        // prefix of the ERROR_018 message, which is why it is
                                        // checked before the elec block.
                                        if (podParamJsonObject.get("podNumber") == null || podParamJsonObject.get("podNumber").isJsonNull() || StringUtils.isBlank(podParamJsonObject.get("podNumber").getAsString())) {
                                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "pod.podNumber"));
                                        }
                                        if (podParamJsonObject.get("podCodeInsee") == null || podParamJsonObject.get("podCodeInsee").isJsonNull() || StringUtils.isBlank(podParamJsonObject.get("podCodeInsee").getAsString())) {
                                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "pod.podCodeInsee"));
                                        }
                                        if (podParamJsonObject.get("codeEIC") == null || podParamJsonObject.get("codeEIC").isJsonNull() || StringUtils.isBlank(podParamJsonObject.get("codeEIC").getAsString())) {
                                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "pod.codeEIC"));
                                        }

                                        //ElecController
                                        if (podJsonObject.get("elec") != null && podJsonObject.get("elec").getAsJsonObject().size() > 0) {
                                            JsonObject elecJsonObject = podJsonObject.get("elec").getAsJsonObject();
                                            if (elecJsonObject.get("requestedOptionTarifaire") == null || StringUtils.isBlank(elecJsonObject.get("requestedOptionTarifaire").getAsString())) {
                                                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "elec.requestedOptionTarifaire"));
                                            }
                                            if (!List.of("F_BASE", "F_BASE_LU", "F_HPHC", "F_4T", "F_5T").contains(elecJsonObject.get("requestedOptionTarifaire").getAsString())) {
                                                throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "elec.requestedOptionTarifaire"));
                                            }

                                            if (elecJsonObject.get("requestedFta") == null || StringUtils.isBlank(elecJsonObject.get("requestedFta").getAsString())) {
                                                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "elec.requestedFta"));
                                            }
                                            // The FTA is matched exactly against the fixed list;
                                            // an unknown one reports ERROR_018 prefixed with the
                                            // pod number, so pod number 12345 gives
                                            // ERROR_018:12345 followed by the fixed text.
                                            if (!List.of("BTINFCU4", "BTINFCU", "BTINFMU4", "BTINFMUDT", "BTINFLU", "BTINFCU4", "BTINFLU4", "HTACU5", "HTALU5", "BTINFCUST", "BTSUPLU", "BTSUPMU", "BTSUPCU4", "BTSUPLU4").contains(elecJsonObject.get("requestedFta").getAsString())) {
                                                throw new NewOrderException(String.format("ERROR_018:%s La FTA transmise n'existe pas dans le syst\u00e8me", podParamJsonObject.get("podNumber").getAsString()));
                                            }

                                            // The activation date is required as text here and
                                            // must then parse with the pattern below.
                                            if (elecJsonObject.get("activationRequestDate") == null || StringUtils.isBlank(elecJsonObject.get("activationRequestDate").getAsString())) {
                                                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "elec.activationRequestDate"));
                                            }
                                            // A new formatter per element with pattern yyyy-MM-dd;
                                            // only a ParseException becomes the generic format
                                            // error, and the parsed value is discarded because
                                            // this only tests that the text parses.
                                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                            try {
                                                formatter.parse(elecJsonObject.get("activationRequestDate").getAsString());
                                            } catch (ParseException e) {
                                                throw new NewOrderException(String.format("ERROR: Format %s  est incorrecte (yyyy-MM-dd)", "activationRequestDate"));
                                            }
                                            if (elecJsonObject.get("requestCode") == null || StringUtils.isBlank(elecJsonObject.get("requestCode").getAsString())) {
                                                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "elec.requestCode"));
                                            }
                                            // requestCode must be one of three fixed codes,
                                            // compared exactly.
                                            if (!List.of("MES", "CFN", "PMS").contains(elecJsonObject.get("requestCode").getAsString())) {
                                                throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "elec.requestCode"));
                                            }
                                        }
                                    }
                                });
                            }else{
                                // A billing account whose userAccount is absent or JSON null stops
                                // the whole request here.
                                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "billingAccount.userAccount"));
                            }

                            
                        });
                }else{
                    // Reached when a customer account has no billingAccount key or it is JSON
                    // null; the tag text is fixed and names the path as written.
                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "customerAccount.customerAccount.billingAccount"));
                }   
            });

            //ContractController
            if (jsonObject.get("contract") != null && jsonObject.get("contract").getAsJsonObject().size() > 0) {
                JsonObject contractJsonObject = jsonObject.get("contract").getAsJsonObject();
                if (contractJsonObject.get("offerCode") == null || StringUtils.isBlank(contractJsonObject.get("offerCode").getAsString())) {
                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "contract.offerCode"));
                }
                // The offer code must be one of two fixed values; an unknown one reports ERROR_027
                // with no tag.
                if (!List.of("OF_VEMS_ELEC_PF", "OF_VEMS_ELEC_TRVX_C5").contains(contractJsonObject.get("offerCode").getAsString())) {
                    throw new NewOrderException("ERROR_027:Le code de l'offre transmis n'existe pas dans le syst\u00e8me. Le contrat n'est pas reli\u00e9 au CodeOffre transmis");
                }

                // Start, end and sign dates are only tested for presence here; their order and the
                // sign date are checked again on the bound model in checkContractOptionsAndPrices.
                if (contractJsonObject.get("startDate") == null || StringUtils.isBlank(contractJsonObject.get("startDate").getAsString())) {
                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "contract.startDate"));
                }
                if (contractJsonObject.get("endDate") == null || StringUtils.isBlank(contractJsonObject.get("endDate").getAsString())) {
                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "contract.endDate"));
                }
                if (contractJsonObject.get("signDate") == null || StringUtils.isBlank(contractJsonObject.get("signDate").getAsString())) {
                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "contract.signDate"));
                }

                //PricerController
                if (contractJsonObject.get("price") == null || contractJsonObject.get("price").isJsonNull()) {
                    throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "contract.price"));
                }
                // Once the contract is present, price is required and must be an array; each price
                // element needs a listed type, an external price-list code and a lines array.
                JsonArray priceJsonArray = contractJsonObject.get("price").getAsJsonArray();
                priceJsonArray.forEach(priceJson -> {
                    if(priceJson.getAsJsonObject().get("priceElementType") == null || StringUtils.isBlank(priceJson.getAsJsonObject().get("priceElementType").getAsString())){
                        throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "price.priceElementType"));
                    }
                    // The element type must be one of seven fixed codes, compared
                    // case-sensitively.
                    if (!List.of("ABO_FOUR", "CONSO_FOUR", "CAPA", "CAPACITE", "CONSO_CEE", "GO", "SERVICE_CLIENT").contains(priceJson.getAsJsonObject().get("priceElementType").getAsString())) {
                        throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "price.priceElementType"));
                    }
                    if(priceJson.getAsJsonObject().get("priceListCodeExt") == null || StringUtils.isBlank(priceJson.getAsJsonObject().get("priceListCodeExt").getAsString())){
                        throw new NewOrderException("ERROR_041:Le code liste de prix externe manquant");
                    }
                    if(priceJson.getAsJsonObject().get("lines") == null || priceJson.getAsJsonObject().get("lines").isJsonNull()){
                        throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "price.lines"));
                    }
                    JsonArray linesJsonArray = priceJson.getAsJsonObject().get("lines").getAsJsonArray();
                    linesJsonArray.forEach(lineJson -> {
                        // Every line needs a values array, and every value a validity window, a
                        // price and a unit.
                        if(lineJson.getAsJsonObject().get("values") == null || lineJson.getAsJsonObject().get("values").isJsonNull()){
                            throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "lines.values"));
                        }
                        JsonArray valuesJsonArray = lineJson.getAsJsonObject().get("values").getAsJsonArray();
                        valuesJsonArray.forEach(valueJson -> {
                            // Start and end are tested for presence before any parsing, so a
                            // missing one reports ERROR_003 naming it, not the format error.
                            if(valueJson.getAsJsonObject().get("validityStartDate") == null || StringUtils.isBlank(valueJson.getAsJsonObject().get("validityStartDate").getAsString())){
                                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "values.validityStartDate"));
                            }
                            if(valueJson.getAsJsonObject().get("validityEndDate") == null || StringUtils.isBlank(valueJson.getAsJsonObject().get("validityEndDate").getAsString())){
                                throw new NewOrderException(String.format("ERROR_003:La balise %s est manquante", "values.validityEndDate"));
                            }
                            // Both dates are parsed with the same yyyy-MM-dd formatter and
                            // compared as Date; an end equal to or before the start fails, so a
                            // one-day window needs the end on the following day.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                if(formatter.parse(valueJson.getAsJsonObject().get("validityEndDate").getAsString()).compareTo(formatter.parse(valueJson.getAsJsonObject().get("validityStartDate").getAsString())) <= 0){
                                    // This NewOrderException is unchecked and so cannot be a
                                    // ParseException; it passes the catch below untouched and
                                    // keeps its ERROR_042 text.
                                    throw new NewOrderException("ERROR_042:La date de fin de validit\u00e9 de la ligne de prix  doit \u00eatre strictement sup\u00e9rieur \u00e0 la date de d\u00e9but de validit\u00e9 de la ligne de prix");
                                }
                            } catch (ParseException e) {
                                // Either date failing to parse gives this single message; it does
                                // not say which of the two failed.
                                throw new NewOrderException(String.format("ERROR: Format %s  est incorrecte (yyyy-MM-dd)", "validityStartDateorvalidityEndDate"));
                            }
                            // priceWithoutTax is only tested for presence; getAsString also
                            // accepts a JSON number, which Gson returns as its text.
                            if(valueJson.getAsJsonObject().get("priceWithoutTax") == null || StringUtils.isBlank(valueJson.getAsJsonObject().get("priceWithoutTax").getAsString())){
                                throw new NewOrderException("ERROR_043:Le prix de la ligne de prix manquant");
                            }
                            // The unit is tested after the price, so a value missing both reports
                            // ERROR_043.
                            if(valueJson.getAsJsonObject().get("unite") == null || StringUtils.isBlank(valueJson.getAsJsonObject().get("unite").getAsString())){
                                throw new NewOrderException("ERROR_044:L'unit\u00e9 prix de la ligne de prix manquante");
                            }
                            // The unit must equal one of the two listed strings exactly.
                            if(!List.of("\u20ac/mois", "\u20ac/MWh").contains(valueJson.getAsJsonObject().get("unite").getAsString())){
                                throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "values.unite"));
                            }
                        });
                    });
                });
            }
        }
        // With the tree accepted, the original text is bound to the model with default Gson
        // settings and passed to checkFormat; the returned model has cleared both passes.
        Gson gson = new GsonBuilder().create();
        NewOrderImplementationRequest newOrderImplementationRequest = gson.fromJson(params, NewOrderImplementationRequest.class);
        checkFormat(newOrderImplementationRequest);
        return newOrderImplementationRequest;
    }

    /**
     * The customer-level address is read without a null check, so this expects it in the request.
     * The optional company and interlocutor, and each deeper part, are skipped when null.
     */
    public static void checkFormat(NewOrderImplementationRequest newOrderImplementationRequest) {
        // Customer checks run first, then the account tree depth-first; the format rules
        // themselves live in the model classes, and only the absence of an optional part skips its
        // check.
        if(newOrderImplementationRequest.getCustomer().getCompany() != null && !newOrderImplementationRequest.getCustomer().getCompany().checkCompanyName()){
            throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "customer".concat(".").concat("companyName")));
        }
        // The interlocutor is checked only when sent, matching the structural pass where it is
        // optional; phone is checked before the names.
        if(newOrderImplementationRequest.getCustomer().getInterlocutor() != null && !newOrderImplementationRequest.getCustomer().getInterlocutor().checkPhoneNumber()){
            throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "customer".concat(".").concat("phone")));
        }
        if(newOrderImplementationRequest.getCustomer().getInterlocutor() != null && !newOrderImplementationRequest.getCustomer().getInterlocutor().checkFirstAndLastName()){
            throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "customer".concat(".").concat("firstName").concat(" or ").concat("lastName")));
        }
        // The zip code is checked before the combined country and city check, so a request wrong
        // on both reports zipCode.
        if(!newOrderImplementationRequest.getCustomer().getAddress().checkZipCodeFormat()){
            throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "customer".concat(".").concat("zipCode")));
        }
        if(!newOrderImplementationRequest.getCustomer().getAddress().checkCountryAndCityFormat()){
            throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "customer".concat(".").concat("country").concat(" or ").concat("city")));
        }
        // getCustomerAccount is used without a null test; the structural pass has already required
        // a customerAccount array, so on that path the list is present.
        newOrderImplementationRequest.getCustomerAccount().forEach(customerAccount -> {
                // Unlike the structural pass, which only checks a payer marked alternativePayer,
                // these format checks apply to any customerAccountParam that is present.
                if(customerAccount.getCustomerAccountParam() != null){
                    if(customerAccount.getCustomerAccountParam().getCompany() != null && !customerAccount.getCustomerAccountParam().getCompany().checkCompanyName()){
                        throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "customerAccount".concat(".").concat("companyName")));
                    }
                    if(customerAccount.getCustomerAccountParam().getInterlocutor() != null){
                        if(!customerAccount.getCustomerAccountParam().getInterlocutor().checkPhoneNumber()){
                            throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "customerAccount".concat(".").concat("phone")));
                        }
                        if(!customerAccount.getCustomerAccountParam().getInterlocutor().checkFirstAndLastName()){
                            throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "customerAccount".concat(".").concat("firstName").concat(" or ").concat("lastName")));
                        }
                    }
                    if(customerAccount.getCustomerAccountParam().getAddress() != null){
                        if(!customerAccount.getCustomerAccountParam().getAddress().checkZipCodeFormat()){
                            throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "customerAccount".concat(".").concat("zipCode")));
                        }
                        if(!customerAccount.getCustomerAccountParam().getAddress().checkCountryAndCityFormat()){
                            throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "customerAccount".concat(".").concat("country").concat(" or ").concat("city")));
                        }
                    }
                }
                // getBillingAccount and, below, getUserAccount are iterated without null tests;
                // the structural pass throws for an absent billingAccount or userAccount, so on
                // that path both lists exist.
                customerAccount.getBillingAccount().forEach(billingAccount -> {
                        // Any billingAccountParam is format-checked here, whether or not
                        // alternativeRecipient is true.
                        if(billingAccount.getBillingAccountParam() != null){
                            if(billingAccount.getBillingAccountParam().getCompany() != null && !billingAccount.getBillingAccountParam().getCompany().checkCompanyName()){
                                throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "billingAccount".concat(".").concat("companyName")));
                            }
                            if(billingAccount.getBillingAccountParam().getInterlocutor() != null){
                                if(!billingAccount.getBillingAccountParam().getInterlocutor().checkPhoneNumber()){
                                    throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "billingAccount".concat(".").concat("phone")));
                                }
                                if(!billingAccount.getBillingAccountParam().getInterlocutor().checkFirstAndLastName()){
                                    throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "billingAccount".concat(".").concat("firstName").concat(" or ").concat("lastName")));
                                }
                            }
                            if(billingAccount.getBillingAccountParam().getAddress() != null){
                                if(!billingAccount.getBillingAccountParam().getAddress().checkZipCodeFormat()){
                                    throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "billingAccount".concat(".").concat("zipCode")));
                                }
                                if(!billingAccount.getBillingAccountParam().getAddress().checkCountryAndCityFormat()){
                                    throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "billingAccount".concat(".").concat("country").concat(" or ").concat("city")));
                                }
                            }
                        }
                        // For each user account the interlocutor formats and then the pod number
                        // and podCodeInsee formats are checked; the user account's company gets no
                        // format check here.
                        billingAccount.getUserAccount().forEach(userAccount -> {
                                if(userAccount.getUserAccountParam() != null){
                                    if(userAccount.getUserAccountParam().getInterlocutor() != null){
                                        if(!userAccount.getUserAccountParam().getInterlocutor().checkPhoneNumber()){
                                            throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "userAccount".concat(".").concat("phone")));
                                        }
                                        if(!userAccount.getUserAccountParam().getInterlocutor().checkFirstAndLastName()){
                                            throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "userAccount".concat(".").concat("firstName").concat(" or ").concat("lastName")));
                                        }
                                    }
                                    // The structural pass requires podParam whenever a non-empty
                                    // pod is sent; an empty pod has none to check.
                                    if(userAccount.getPod() != null && userAccount.getPod().getPodParam() != null){
                                        // podNumber is checked before podCodeInsee, so a pod wrong
                                        // on both reports podNumber.
                                        if(!userAccount.getPod().getPodParam().checkPodNumber()){
                                            throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "userAccount".concat(".").concat("podNumber")));
                                        }
                                        if(!userAccount.getPod().getPodParam().checkPodCodeInsee()){
                                            throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "userAccount".concat(".").concat("podCodeInsee")));
                                        }
                                    }
                                }
                        });
                    });
            });
    }

    /**
     * Applies contract rules to an already bound request: the choice between contract and contract
     * code, dates, options, then price values, throwing at the first breach. Nothing in this class
     * calls it.
     */
    public static void checkContractOptionsAndPrices(NewOrderImplementationRequest newOrderImplementationRequest) {
        // Exactly one contractual element is required. Traced: neither code nor contract fails;
        // code only passes; contract only passes; code plus a contract with a blank offerCode
        // passes; code plus a contract whose offerCode is set fails with ERROR_026.
        if((StringUtils.isBlank(newOrderImplementationRequest.getCodeContract()) &&  newOrderImplementationRequest.getContract() == null) || (!StringUtils.isBlank(newOrderImplementationRequest.getCodeContract()) &&  newOrderImplementationRequest.getContract() != null && !StringUtils.isBlank(newOrderImplementationRequest.getContract().getOfferCode()))){
            throw new NewOrderException("ERROR_026:Il est obligatoire de pr\u00e9ciser un et un seul \u00e9l\u00e9ment contractuel pour le client");
        }
        // A contract code alone names an existing contract: there is no contract block to check.
        if(newOrderImplementationRequest.getContract() == null){
            return;
        }
        // The end must come strictly after the start under the dates' own compareTo, so equal
        // dates give 0 and fail. Both are read without null tests, which the structural presence
        // checks on contract dates cover.
        if(newOrderImplementationRequest.getContract().getEndDate().compareTo(newOrderImplementationRequest.getContract().getStartDate()) <= 0){
            throw new NewOrderException("ERROR_031:La date de fin de contrat doit \u00eatre strictement sup\u00e9rieure \u00e0 la date de d\u00e9but de contrat");
        }
        // The sign date is tested only after the date order, so a contract with a bad order and no
        // sign date reports ERROR_031.
        if(newOrderImplementationRequest.getContract().getSignDate() == null){
            throw new NewOrderException("ERROR_045:La date de signature du contrat manquante");
        }
        // A contract sent without options has none to check.
        List<Option> options = newOrderImplementationRequest.getContract().getOptions() != null ? newOrderImplementationRequest.getContract().getOptions() : List.of();
        // Duplicates are found by size: codes OPTION_GO, OPTION_CEE, OPTION_GO give a set of 2
        // against a list of 3, so this throws. The set is rebuilt for each test below.
        if(options.stream().map(Option::getCodeOption).collect(Collectors.toSet()).size() < options.size()) {
            throw new NewOrderException("ERROR: Il y a des codes d'option en double");
        }
        // The two codes together are refused with ERROR_028; either one alone passes this test.
        if(options.stream().map(Option::getCodeOption).collect(Collectors.toSet()).contains("OPTION_CEE") &&
        options.stream().map(Option::getCodeOption).collect(Collectors.toSet()).contains("OPTION_VOLUME")){
            throw new NewOrderException("ERROR_028:Il est impossible de souscrire simultan\u00e9ment \u00e0 l'option cee en volume et en consommation");
        }
        options.forEach(option -> {
            // The two accepted rectification modes; the list also appears in the messages below,
            // printed as [NOT_RECTIFIED, RECTIFIED].
            List<String> rectifiedListValue = List.of("NOT_RECTIFIED", "RECTIFIED");
            // Each option code must be in the fixed list, matched exactly; any other code reports
            // ERROR_032.
            if(!List.of("OPTION_ENERGY_SERVICE", "OPTION_SERVICE_CLIENT", "OPTION_ABO_FOUR", "OPTION_ARENH", "OPTION_CEE", "OPTION_GO", "OPTION_CAPACITE", "SERVICE_CLIENT", "SERVICE_ENERGIE", "ABO_FOUR", "OPTION_SOUTIRAGE_RTE")
            .contains(option.getCodeOption())){
                throw new NewOrderException("ERROR_032:Le code de l'option arenh tranmis n'existe pas dans le syst\u00e8me");
            }
            // The option's params must carry an option mode of CONSO, VOLUME or PROFIL; params is
            // read without a null test, so each option is expected to have one.
            if(!List.of("CONSO", "VOLUME", "PROFIL")
                .contains(option.getParams().getOption())){
                throw new NewOrderException("L'option arenh tranmis n'existe pas dans le syst\u00e8me");
            }
            // Rectification modes are optional: a blank value skips the test, and a non-blank
            // value outside the list is refused with a message listing the accepted values.
            if (StringUtils.isNotBlank(option.getParams().getCapacityRectificationMode()) && !rectifiedListValue.contains(option.getParams().getCapacityRectificationMode())) {
                throw new NewOrderException("La capacity rectification mode tranmis n'existe pas dans le syst\u00e8me ,il faut que ce soit une de ces valeurs " + rectifiedListValue);
            }
            if (StringUtils.isNotBlank(option.getParams().getCeeRectificationMode()) && !rectifiedListValue.contains(option.getParams().getCeeRectificationMode())) {
                throw new NewOrderException("Cee rectification mode tranmis n'existe pas dans le syst\u00e8me ,il faut que ce soit une de ces valeurs " + rectifiedListValue);
            }
        });

        // Every value in every line of every price is checked; timeOfUse, fta and optionTarifaire
        // are each optional, but a non-null one must be in its fixed list. price, lines and values
        // are read without null tests, which the structural pass requires when a non-empty
        // contract is sent.
        newOrderImplementationRequest.getContract().getPrice().forEach(price -> {
            price.getLines().forEach(line -> {
                line.getValues().forEach(value -> {
                    if(value.getTimeOfUse() != null && !List.of("HPH", "HCH", "HPE", "HCE", "POINTE", "BASE", "HC", "HP", "HPB", "HCB").contains(value.getTimeOfUse())){
                        throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "price".concat(".").concat("timeOfUse")));
                    }
                    // The FTA list is the same as the one used for elec.requestedFta in
                    // checkRequiredField, so the same codes pass in both places.
                    if(value.getFta() != null && !List.of("BTINFCU4", "BTINFCU", "BTINFMU4", "BTINFMUDT", "BTINFLU", "BTINFCU4", "BTINFLU4", "HTACU5", "HTALU5", "BTINFCUST", "BTSUPLU", "BTSUPMU", "BTSUPCU4", "BTSUPLU4")
                    .contains(value.getFta())){
                        throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "price".concat(".").concat("fta")));
                    }
                    // The same five tariff options accepted for elec.requestedOptionTarifaire in
                    // the structural pass.
                    if(value.getOptionTarifaire() != null && !List.of("F_BASE", "F_BASE_LU", "F_HPHC", "F_4T", "F_5T")
                    .contains(value.getOptionTarifaire())){
                        throw new NewOrderException(String.format("ERROR_001:La balise %s n'est pas au format ad\u00e9quat", "price".concat(".").concat("optionTarifaire")));
                    }
                });
            });
        });
    }


    /**
     * Business rules for one elec block, run in a fixed order; a null block is accepted with no
     * checks. Nothing in this class calls it.
     */
    public static void checkElecControls(Elec elecParamReq) {
        if(elecParamReq != null){
            // The activation date must not be earlier than the current instant; the comparison
            // uses the time of the call, not the start of today, so an earlier time on the same
            // day also fails.
            if(elecParamReq.getActivationRequestDate().before(new Date())){
                throw new NewOrderException("ERROR_019:La date d'activation doit \u00eatre sup\u00e9rieure \u00e0 la date du jour");
            }
            // BigDecimal.compareTo returns -1, 0 or 1, so this refuses values above 1 or below 0
            // and lets both bounds pass: 1.2 and -0.1 fail, while 0, 0.5 and 1 pass. Scale is
            // ignored, so 1.00 also passes.
            if(elecParamReq.getPercentageGo() != null && (elecParamReq.getPercentageGo().compareTo(BigDecimal.ONE) == 1 || elecParamReq.getPercentageGo().compareTo(BigDecimal.ZERO) == -1)){
                throw new NewOrderException("ERROR_022:Le pourcentage d'\u00e9nergie verte doit \u00eatre compris entre 0 et 1");
            }
            // Required powers per FTA family, the prefix of the FTA code (BTINFCU4 is a BTINF):
            // BTINF needs the single subscribed power; BTSUP needs Hph, Hch, Hpe and Hce; HTA needs
            // those four plus Pte.
            String requestedFta = elecParamReq.getRequestedFta() != null ? elecParamReq.getRequestedFta() : "";
            // Example: requestedFta BTSUPLU with Hph, Hch and Hpe set but Hce null fails with
            // ERROR_023, and HTACU5 also needs Pte. An FTA outside the three prefixes needs no
            // power at all.
            if((requestedFta.startsWith("BTINF") && elecParamReq.getRequestedPuissanceSouscrite() == null) 
            || (requestedFta.startsWith("BTSUP") && (elecParamReq.getRequestedPuissanceSouscriteHph() == null || elecParamReq.getRequestedPuissanceSouscriteHch() == null || elecParamReq.getRequestedPuissanceSouscriteHpe() == null || elecParamReq.getRequestedPuissanceSouscriteHce() == null))
            || (requestedFta.startsWith("HTA") && (elecParamReq.getRequestedPuissanceSouscriteHph() == null || elecParamReq.getRequestedPuissanceSouscriteHch() == null || elecParamReq.getRequestedPuissanceSouscriteHpe() == null || elecParamReq.getRequestedPuissanceSouscriteHce() == null || elecParamReq.getRequestedPuissanceSouscritePte() == null))){
                throw new NewOrderException("ERROR_023:Les puissances transmises sont incoh\u00e9rentes avec la FTA");
            }
            // Exactly one of percentageGo and annualGoQuantity must be sent: both null or both set
            // fail with ERROR_024.
            if((elecParamReq.getPercentageGo() == null && elecParamReq.getAnnualGoQuantity() == null) || (elecParamReq.getPercentageGo() != null && elecParamReq.getAnnualGoQuantity() != null)){
                throw new NewOrderException("ERROR_024:Il est impossible de transmettre un volume annuel et un pourcentage de garantie d'origine");
            }
            // The same exactly-one rule holds between capacityCoefficients and
            // annualCapacityQuantity, reported as ERROR_025.
            if((elecParamReq.getCapacityCoefficients() == null && elecParamReq.getAnnualCapacityQuantity() == null) || (elecParamReq.getCapacityCoefficients() != null && elecParamReq.getAnnualCapacityQuantity() != null)){
                throw new NewOrderException("ERROR_025:Il est impossible de transmettre un volume annuel et des coefficients de capacit\u00e9");
            }
        }
    }

    /**
     * Returns true for a null or empty collection, through Apache Commons Collections; the raw
     * Collection type accepts any element type, and the result is boxed into Boolean.
     */
    public static Boolean checkEmptyList(Collection collection){
        return CollectionUtils.isEmpty(collection);
    } 
}
