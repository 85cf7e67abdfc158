// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: a listener handed to the app environment.
package com.yandex.metrica;

interface h {
}
