// Stand-in for the Yandex Metrica SDK type referred to by ah/ai: the reporter's configuration.
package com.yandex.metrica;

class am {
}
