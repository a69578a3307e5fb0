{"avail_amount":"2450"}
