package com.eltabex.model.payment

/**
 * Reply of starting the business's agent plan with a card.
 */
class PaymentModel
