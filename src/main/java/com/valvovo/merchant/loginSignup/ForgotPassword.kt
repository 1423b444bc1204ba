package com.valvovo.merchant.loginSignup
// LOCAL PLACEHOLDER (h13 only, never committed; h9 writes the real one)
class ForgotPassword : androidx.fragment.app.Fragment()
