/*
 * For each wallet operation, looks up the electricity delivery point from its EDR. A C5 segment
 * ends the call after the operation is created and then deleted. Any other segment runs the base
 * valuation, then turns each ValoDto in the context's VALO_RESULT into a wallet operation. Line
 * pricing and persistence come from IbisAboFournisseurPfValo36. Every exception ends in rejectEdr
 * instead of leaving execute.
 */
package com.cytemex.valo.script;

import com.obroto.valo.script.utils.ObrotoValoScript;
import com.obroto.valo.script.utils.ObrotoValoScriptHelper;
import com.obroto.valo.script.utils.IObrotoValo;
import com.obroto.valo.script.utils.ValoDto;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.WalletOperation;

/**
 * Handles only delivery points whose segment is not C5.
 */
public class IbisAboFournisseurPfValoSUP36 extends ObrotoValoScript implements IObrotoValo {

	private static final long serialVersionUID = 1L;

	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		try {

			ObrotoValoScriptHelper.validateContextParams(methodContext);

			WalletOperation wo = (WalletOperation) methodContext.get("CONTEXT_ENTITY");
			PointOfDeliveryElec pointOfDelivery = ObrotoValoScriptHelper.getByEdr(wo.getEdr());
			// A missing delivery point or a blank segment rejects the EDR through the catch below.
			if (pointOfDelivery == null || StringUtils.isBlank(pointOfDelivery.getPrmSegment())) {
				throw new BusinessException("ERR_VAL_231 - Aucun segment récupérée dans la l'objet PoD");
			}
			// Matching uses exact string equality, so only the value "C5" takes the skip branch.
			List<String> validSegments = List.of("C5");

			// A C5 delivery point is not rated. Its operation is created and deleted by id, so no
			// row remains.
			if (validSegments.contains(pointOfDelivery.getPrmSegment())) {
				walletOperationService.create(wo);

				Long remove = wo.getId();
				if (remove != null) {
					EntityManager entityManager = walletOperationService.getEntityManager();
					entityManager.createNativeQuery("delete from billing_wallet_operation where id = " + remove)
							.executeUpdate();
				}

				return;
			}

			// Calculate valorisation
			super.execute(methodContext);

			// create wallet opp
			List<ValoDto> linestoRate = null;
			if (methodContext.containsKey("VALO_RESULT")) {
				linestoRate = (List<ValoDto>) methodContext.get("VALO_RESULT");
			}

			if (linestoRate != null) {
				// Only the first line passes firstWo true. In the delegate, that line is returned
				// without a create call, while later lines are created there.
				boolean firstWo = true;
				WalletOperation walletOperation = (WalletOperation) methodContext.get("CONTEXT_ENTITY");
				for (ValoDto valoDto : linestoRate) {
					this.produceWalletOperation(valoDto, walletOperation, firstWo);
					firstWo = false;
				}
			}

		} catch (Exception e) {
			// This also catches the BusinessException the delegate wraps around its own failures.
			ObrotoValoScriptHelper.rejectEdr(e, methodContext);
		}

	}

	@Override
	public WalletOperation produceWalletOperation(ValoDto lineToRate, WalletOperation walletOperation, boolean firstWo)
			throws BusinessException {
		// A new IbisAboFournisseurPfValo36 is built on every call, and no state from this instance
		// is passed to it.
		return new IbisAboFournisseurPfValo36().produceWalletOperation(lineToRate, walletOperation, firstWo);
	}

	@Override
	public List<ValoDto> applyMoreSpeceficFilters(List<ValoDto> linestoRate, Map<String, Object> methodContext)
			throws BusinessException {
		// No extra filtering; the lines pass through unchanged.
		return linestoRate;
	}
}
