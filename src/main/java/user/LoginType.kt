/*
 * The login channels the app tells apart; ordinals follow this declaration order.
 */
package user

enum class LoginType { SMS, WhatsApp, Telegram, WhatsAppSms, Call }
