/*
 * Checks a challenge response for required fields and returns a ValidationResult that marks it
 * invalid and names a failing field. validate first requires ChallengeCompletionInd. When that
 * value is "N", the two-character AcsUiType picks a UI-specific check. Each UI-specific check runs
 * validateCommonFields first and then adds the fields that its UI needs. Any other completion
 * value, or an unknown UI code, gets only the common checks. Several checks may call setResult on
 * the same result, so the field finally reported depends on ValidationResult.
 */
package app.auth.validation;

import com.cardinalcommerce.shared.cs.utils.FieldValidator;

import app.sdk.protocol.message.challenge.ChallengeResponse;
import app.sdk.protocol.message.challenge.ValidationResult;

class CreqValidator {
    /**
     * A missing completion indicator returns at once through the final else branch, and no other
     * field is checked.
     */
    static ValidationResult validate(ChallengeResponse response) {
        String acsUiType = response.getAcsUiType();
        ValidationResult result = new ValidationResult();
        if (!FieldValidator.isPresent(response.getChallengeCompletionInd())) {
            result.setResult(false, "ChallengeCompletionInd");
        }
        if (result.isValid()) {
            // The comparison ignores case, so "n" also leads to the UI-type checks.
            if (response.getChallengeCompletionInd().equalsIgnoreCase("N")) {
                // If AcsUiType fails the two-character length check, the method returns with
                // AcsUiType as the invalid field and skips the common-field checks entirely.
                result.setValid(FieldValidator.hasLength(acsUiType, 2));
                if (!result.isValid()) {
                    result.setInvalidField("AcsUiType");
                    return result;
                }
                // AcsUiType: 01 text, 02 single select, 03 multi select, 04 OOB, 05 HTML
                int uiTypeIndex;
                // The code is mapped to an index before dispatch. A two-character code outside
                // 01–05 gets -1; for example, "07" goes to the default branch and only the common
                // fields are checked.
                switch (acsUiType) {
                    case "01":
                        uiTypeIndex = 0;
                        break;
                    case "02":
                        uiTypeIndex = 1;
                        break;
                    case "03":
                        uiTypeIndex = 2;
                        break;
                    case "04":
                        uiTypeIndex = 3;
                        break;
                    case "05":
                        uiTypeIndex = 4;
                        break;
                    default:
                        uiTypeIndex = -1;
                        break;
                }
                switch (uiTypeIndex) {
                    case 0:
                        return validateTextUi(response);
                    case 1:
                        return validateSingleSelectUi(response);
                    case 2:
                        return validateMultiSelectUi(response);
                    case 3:
                        return validateOobUi(response);
                    case 4:
                        return validateHtmlUi(response);
                    default:
                        return validateCommonFields(response);
                }
            } else {
                // A completion indicator of "Y" or any other value apart from "N" lands here, so
                // no UI-specific field is required.
                return validateCommonFields(response);
            }
        } else {
            return result;
        }
    }

    private static ValidationResult validateSingleSelectUi(ChallengeResponse response) {
        ValidationResult validateCommonFields = validateCommonFields(response);
        if (!FieldValidator.hasText(response.getChallengeInfoText())) {
            validateCommonFields.setResult(false, "ChallengeInfoText");
        }
        if (!FieldValidator.hasText(response.getSubmitAuthenticationLabel())) {
            validateCommonFields.setResult(false, "SubmitAuthenticationLabel");
        }
        // The single-select UI needs at least one entry in ChallengeSelectInfo, in addition to the
        // info text and the submit label.
        if (response.getChallengeSelectInfo().size() <= 0) {
            validateCommonFields.setResult(false, "ChallengeSelectInfo");
        }
        return validateCommonFields;
    }

    private static ValidationResult validateOobUi(ChallengeResponse response) {
        ValidationResult validateCommonFields = validateCommonFields(response);
        if (!FieldValidator.hasText(response.getChallengeInfoText())) {
            validateCommonFields.setResult(false, "ChallengeInfoText");
        }
        // The OOB continue label is checked with isPresent rather than the hasText test used for
        // the other labels.
        if (!FieldValidator.isPresent(response.getOobContinueLabel())) {
            validateCommonFields.setResult(false, "OobContinueLabel");
        }
        return validateCommonFields;
    }

    /**
     * The multi-select UI requires the same fields as the single-select UI: info text, submit
     * label and a non-empty select list.
     */
    private static ValidationResult validateMultiSelectUi(ChallengeResponse response) {
        ValidationResult validateCommonFields = validateCommonFields(response);
        if (!FieldValidator.hasText(response.getChallengeInfoText())) {
            validateCommonFields.setResult(false, "ChallengeInfoText");
        }
        if (!FieldValidator.hasText(response.getSubmitAuthenticationLabel())) {
            validateCommonFields.setResult(false, "SubmitAuthenticationLabel");
        }
        if (response.getChallengeSelectInfo().size() <= 0) {
            validateCommonFields.setResult(false, "ChallengeSelectInfo");
        }
        return validateCommonFields;
    }

    /**
     * The text UI needs only the submit label and the info text on top of the common fields.
     */
    private static ValidationResult validateTextUi(ChallengeResponse response) {
        ValidationResult validateCommonFields = validateCommonFields(response);
        if (!FieldValidator.hasText(response.getSubmitAuthenticationLabel())) {
            validateCommonFields.setResult(false, "SubmitAuthenticationLabel");
        }
        if (!FieldValidator.hasText(response.getChallengeInfoText())) {
            validateCommonFields.setResult(false, "ChallengeInfoText");
        }
        return validateCommonFields;
    }

    private static ValidationResult validateHtmlUi(ChallengeResponse response) {
        ValidationResult validateCommonFields = validateCommonFields(response);
        if (!FieldValidator.isPresent(response.getAcsHtml())) {
            // The HTML UI sets validity and the field name in two separate calls instead of using
            // setResult.
            validateCommonFields.setValid(false);
            validateCommonFields.setInvalidField("AcsHTML");
        }
        return validateCommonFields;
    }

    private static ValidationResult validateCommonFields(ChallengeResponse response) {
        // This method starts a new result and runs every check without stopping early, so one
        // response can fail several checks.
        ValidationResult result = new ValidationResult();
        if (!FieldValidator.isPresent(response.getThreeDSServerTransID())) {
            result.setResult(false, "ThreeDSServerTransID");
        }
        if (!FieldValidator.isPresent(response.getAcsCounterAtoS())) {
            result.setResult(false, "AcsCounterAtoS");
        }
        if (!FieldValidator.isPresent(response.getAcsTransID())) {
            result.setResult(false, "AcsTransID");
        }
        String str = "ChallengeCompletionInd";
        if (!FieldValidator.isPresent(response.getChallengeCompletionInd())) {
            result.setResult(false, str);
        } else if (response.getChallengeCompletionInd().equals("Y") && !FieldValidator.hasLength(response.getTransStatus(), 1)) {
            result.setResult(false, "TransStatus");
        }
        if (!FieldValidator.isPresent(response.getMessageVersion())) {
            result.setResult(false, "MessageVersion");
        }
        if (!FieldValidator.isPresent(response.getSdkTransID())) {
            result.setResult(false, "SdkTransID");
        }
        return result;
    }
}
