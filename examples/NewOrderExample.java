import com.cytemex.neworder.exception.NewOrderException;
import com.cytemex.neworder.model.NewOrderImplementationRequest;
import com.cytemex.neworder.utils.NewOrderUtils;
import com.cytemex.neworder.utils.NewOrderValidator;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Checks one new-order request file as a caller of the library does, then prints "OK" with the
 * customer code, or the NewOrderException message (exit status 1).
 * Run from the project root:
 * java -cp "$(cat com/target/classpath)" examples/NewOrderExample.java examples/new-order-request.json [customer id]
 */
public class NewOrderExample {

	public static void main(String[] args) throws Exception {
		String json = Files.readString(Path.of(args[0]));
		// The customer's id comes from the platform once the customer is created; 1 by default.
		long id = args.length > 1 ? Long.parseLong(args[1]) : 1L;
		try {
			NewOrderImplementationRequest request = NewOrderValidator.checkRequiredField(json);
			NewOrderValidator.checkContractOptionsAndPrices(request);
			request.getCustomerAccount().forEach(customerAccount -> customerAccount.getBillingAccount()
					.forEach(billingAccount -> billingAccount.getUserAccount().forEach(userAccount -> {
						if (userAccount.getPod() != null) {
							NewOrderValidator.checkElecControls(userAccount.getPod().getElec());
						}
					})));
			System.out.println("OK " + NewOrderUtils.generateCustomerCode(id, request.getCodeSeller(),
					request.getCustomer().getCompany() != null ? request.getCustomer().getCompany().getCategory() : null));
		} catch (NewOrderException e) {
			System.out.println(e.getMessage());
			System.exit(1);
		}
	}
}
